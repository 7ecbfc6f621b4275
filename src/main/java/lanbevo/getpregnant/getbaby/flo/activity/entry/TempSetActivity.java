/*
 * Lets the user choose the temperature unit and the number of decimals, with a preview of the
 * note's temperature in the current choice. initData reads unit and precision from SettingsUtils
 * and the temperature from the Cell in the "cell" extra, falling back to the default temperature
 * when it is zero or below. Each picker writes its choice to SettingsUtils as soon as it is made
 * and refreshes the preview. No result is set, so the caller reads the new settings itself.
 */
package lanbevo.getpregnant.getbaby.flo.activity.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backup.SettingsUtils;
import app.backup.UnitConverter;
import app.dialog.PopupList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;

public class TempSetActivity extends ToolbarActivity
{
	private TextView tipView;

	private RelativeLayout unitLayout;
	private TextView unitValue;

	private RelativeLayout formatLayout;
	private TextView formatValue;

	/**
	 * 0 means Celsius, any other value Fahrenheit, matching the labels in setupToolbar.
	 */
	private int unitMode;
	private double temperature;
	/**
	 * Decimal count: 1 shows one digit, any other value two.
	 */
	private int format;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_temp_set);

		initData();
		setupToolbar();
	}

	private void initData()
	{
		unitMode = SettingsUtils.getTempUnit(TempSetActivity.this);
		format = SettingsUtils.getTempPrecision(TempSetActivity.this);
		
		final Intent intent = getIntent();
		Cell cell = (Cell) intent.getSerializableExtra("cell");
		temperature = cell.getNote().getTemperature();

		double defaultTemp = SettingsUtils.getDefaultTemp(TempSetActivity.this);
		
		if(temperature<=0&&defaultTemp>0)
		{
			temperature = defaultTemp;
		}
	}

	@Override
	public void setScreenName()
	{
		screenName = "TempSetActivity";
	}

	@Override
	public void setupToolbar()
	{
		super.setupToolbar();

		tipView = findViewById(R.id.tip);

		unitLayout = findViewById(R.id.unit_layout);
		unitValue = findViewById(R.id.unit_value);

		formatLayout = findViewById(R.id.format_layout);
		formatValue = findViewById(R.id.format_value);

		setTitle(getString(R.string.main_setting));
		tipView.setText(getString(R.string.set_temperature_units));
		unitValue.setText(getString((unitMode == 0) ? R.string.C : R.string.F));
		// Preview of the temperature in the current unit and precision.
		formatValue.setText(String.format(locale, (format == 1) ? "%.1f" : "%.2f",UnitConverter.formatTemperature(temperature, unitMode,format)));

		unitLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String[] list =
				{ getString(R.string.C), getString(R.string.F) };
				// The current choice is read back from settings rather than from unitMode; both
				// hold the same value because every pick writes both.
				int selected = SettingsUtils.getTempUnit(TempSetActivity.this);

				PopupList.show(TempSetActivity.this, unitValue, list, selected, new PopupList.ItemSelectListener()
				{
					@Override
					public void onItemSelected(int index)
					{
						// The choice is saved at once, before the preview is redrawn, so leaving
						// the screen keeps it.
						unitMode = index;
						SettingsUtils.setTempUnit(TempSetActivity.this, unitMode);

						// Both branches refresh the preview the same way with the new unitMode and
						// differ only in the unit label.
						if(index==0)
						{
							unitValue.setText(R.string.C);
							formatValue.setText(UnitConverter.formatDecimal(format,UnitConverter.formatTemperature(temperature, unitMode,format)));
						}
						else
						{
							unitValue.setText(R.string.F);
							formatValue.setText(UnitConverter.formatDecimal(format,UnitConverter.formatTemperature(temperature, unitMode,format)));
						}
					}
				});
			}
		});

		formatLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Index 0 is the two-decimal entry and index 1 the one-decimal entry, in line with
				// the mapping of format to selected below and back in onItemSelected.
				String[] list =
				{ String.format(locale, "%.2f",UnitConverter.formatTemperature(temperature, unitMode, 2)), String.format(locale,"%.1f",UnitConverter.formatTemperature(temperature, unitMode, 1)) };

				int selected;

				if (format == 2)
				{
					selected = 0;
				}
				else
				{
					selected = 1;
				}

				PopupList.show(TempSetActivity.this, formatValue, list, selected, new PopupList.ItemSelectListener()
				{
					@Override
					public void onItemSelected(int index)
					{
						// Index 0 stores precision 2 and anything else stores 1; NoteTempActivity
						// reads this value to choose 0.01 or 0.1 steps.
						if (index == 0)
						{
							format = 2;
							SettingsUtils.setTempPrecision(TempSetActivity.this, format);
							
							formatValue.setText(String.format(locale, "%.2f",UnitConverter.formatTemperature(temperature, unitMode,format)));
						}
						else
						{
							format = 1;
							SettingsUtils.setTempPrecision(TempSetActivity.this, format);

							formatValue.setText(String.format(locale, "%.1f",UnitConverter.formatTemperature(temperature, unitMode,format)));
						}

					}
				});
			}
		});

	}
}
