/*
 * Lets the user pick a body temperature for one day's note on a scrolling wheel and saves it.
 * initData reads the Cell from the "cell" extra plus unit, precision and default temperature from
 * SettingsUtils; setupToolbar binds the views and calls setupWheel, which fills the labels and
 * selects the one matching the current temperature. Each wheel move updates temperature, and Save
 * or Delete writes the note through PeriodCalculator and returns its date, temp and _id with
 * RESULT_OK. The settings menu opens TempSetActivity, and onActivityResult re-reads unit and
 * precision and rebuilds the wheel.
 */
package lanbevo.getpregnant.getbaby.flo.activity.entry;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.UnitConverter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.view.CycleWheelView;

/**
 * 体温录入页面
 */
public class NoteTempActivity extends ToolbarActivity
{
	private Cell cell;

	private TextView tipView;

	private RelativeLayout deleteLayout;
	private TextView deleteText;

	private ImageView divider;
	
	private RelativeLayout doneLayout;
	private TextView doneText;

	private CycleWheelView wheelView;
	private TextView unitText;
	/**
	 * Label counts for two-decimal precision: 2001 Celsius labels run from 30.00 to 30 + 0.01 ×
	 * 2000 = 50.00, and 3601 Fahrenheit labels run from 86.00 to 86 + 0.01 × 3600 = 122.00.
	 */
	private int maxCount = 2001;
	private int maxCountF = 3601;
	/**
	 * step and valueFormat must match the counts; the one-decimal set uses 201 and 361 labels to
	 * cover the same ranges.
	 */
	private float step = 0.01f;
	private String valueFormat = "%.2f";
	/**
	 * Wheel index of the current value; setupWheel keeps its previous value if the temperature is
	 * below the first label.
	 */
	private int selectedIndex;
	/**
	 * Value stored in the note; the wheel listener sets it from UnitConverter.toCelsius of the
	 * selected label.
	 */
	private double temperature;
	/**
	 * 0 shows Celsius labels from 30, any other value Fahrenheit labels from 86.
	 */
	private int unitMode;

	/**
	 * Stores the wheel value both as the last temperature in settings, narrowed to float, and in
	 * the note, then returns the note's date, temp and _id.
	 */
	private void saveTemp()
	{
		SettingsUtils.setLastTemp(NoteTempActivity.this, (float) temperature);
		
		cell.getNote().setTemperature(temperature);
		PeriodCalculator.saveNote(NoteTempActivity.this, cell.getNote());

		Intent intent = new Intent();

		intent.putExtra("date", cell.getNote().getDate());
		intent.putExtra("temp", cell.getNote().getTemperature());
		intent.putExtra("_id", cell.getNote().getCreatedAt());

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_target);

		initData();
		setupToolbar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_set, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_set:
				Intent intent = new Intent(NoteTempActivity.this, TempSetActivity.class);
				intent.putExtra("cell", cell);
				startActivityForResult(intent, 0);

				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, including a cancelled one, because TempSetActivity writes its
		// choices straight to settings; the wheel is then rebuilt with the new unit and precision.
		unitMode = SettingsUtils.getTempUnit(NoteTempActivity.this);

		// Same mapping as in initData: precision 2 gives 0.01 steps, anything else 0.1 steps, so
		// the two blocks must change together.
		if(SettingsUtils.getTempPrecision(NoteTempActivity.this)==2)
		{
			maxCount = 2001;
			maxCountF = 3601;
			step = 0.01f;
			valueFormat = "%.2f";
		}
		else
		{
			maxCount = 201;
			maxCountF = 361;
			step = 0.1f;
			valueFormat = "%.1f";
		}
		
		setupWheel();
	}

	private void initData()
	{
		final Intent intent = getIntent();
		cell = (Cell) intent.getSerializableExtra("cell");
		// The intent must carry a Cell, since its note is read at once.
		temperature = cell.getNote().getTemperature();

		unitMode = SettingsUtils.getTempUnit(NoteTempActivity.this);
		
		if(SettingsUtils.getTempPrecision(NoteTempActivity.this)==2)
		{
			maxCount = 2001;
			maxCountF = 3601;
			step = 0.01f;
			valueFormat = "%.2f";
		}
		else
		{
			maxCount = 201;
			maxCountF = 361;
			step = 0.1f;
			valueFormat = "%.1f";
		}
		
		double defaultTemp = SettingsUtils.getDefaultTemp(NoteTempActivity.this);
		
		// A note with no temperature, zero or below, starts from the default temperature if one is
		// set above zero.
		if(temperature<=0&&defaultTemp>0)
		{
			temperature = defaultTemp;
		}
	}

	@Override
	public void setScreenName()
	{
		screenName = "NoteTempActivity";
	}

	@Override
	public void setupToolbar()
	{
		super.setupToolbar();

		tipView = findViewById(R.id.tip_1);

		deleteLayout = findViewById(R.id.delete_layout);
		deleteText = findViewById(R.id.delete);
		
		divider = findViewById(R.id.divider);
		
		doneLayout = findViewById(R.id.done_layout);
		doneText = findViewById(R.id.done);

		wheelView = findViewById(R.id.cycleWheelView);
		unitText = findViewById(R.id.tv_unit);

		setTitle(DateHelper.getRelativeDateLabel(this, cell.getNote().getDate(),locale));
		tipView.setText(getString(R.string.enter_temperature));

		setupWheel();
		
		// Delete shows only when the note already had a temperature; this checks the stored value,
		// not the default filled in by initData.
		if (cell.getNote().getTemperature() == 0)
		{
			deleteLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		else
		{
			deleteLayout.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}

		deleteText.setText(getString(R.string.delete).toUpperCase());
		deleteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Deleting stores 0, the same value that hides the Delete row next time.
				cell.getNote().setTemperature(0);
				PeriodCalculator.saveNote(NoteTempActivity.this, cell.getNote());

				Intent intent = new Intent();

				intent.putExtra("date", cell.getNote().getDate());
				intent.putExtra("temp", cell.getNote().getTemperature());
				intent.putExtra("_id", cell.getNote().getCreatedAt());

				setResult(RESULT_OK, intent);
				finish();
			}
		});

		doneText.setText(getString(R.string.save).toUpperCase());
		doneLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveTemp();
			}
		});
	}

	/**
	 * Computes minus + step × index through BigDecimal and returns it as a float, e.g. valueAt(30,
	 * 150) at step 0.01 is 31.5, shown as 31.50. The same function builds the labels, maps a
	 * selection back to a value and finds the initial selection, so all three agree.
	 */
	private float valueAt(int minus, int index)
	{
		return new BigDecimal(minus).add(new BigDecimal(step).multiply(new BigDecimal(index))).floatValue();
	}
	
	private void setupWheel()
	{
		// The two branches differ only in unit label, start value (30 or 86) and label count.
		if (unitMode == 0)
		{
			unitText.setText(getString(R.string.C));
			List<String> labels = new ArrayList<String>();

			for (int i = 0; i < maxCount; i++)
			{
				labels.add(String.format(locale, valueFormat,valueAt(30,i)));
			}

			wheelView.setLabels(labels);
			wheelView.setCycleEnable(true);
			try
			{
				wheelView.setWheelSize(5);
			}
			catch (CycleWheelView.CycleWheelViewException e)
			{
				e.printStackTrace();
			}
			wheelView.setDivider(Color.parseColor("#7F979797"), 1);
			wheelView.setGravity(Gravity.CENTER);
			wheelView.setLabelSelectColor(Color.parseColor("#5B4EAD"));
			wheelView.setLabelUnselectColor(Color.parseColor("#8A9B9B9B"));
			wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener()
			{

				@Override
				public void onItemSelected(int position, String label)
				{
					selectedIndex = position;
					// Every scroll updates temperature, so Save stores whatever label was selected
					// last.
					temperature = UnitConverter.toCelsius(valueAt(30,selectedIndex), unitMode);
				}
			});
			// The stored temperature is formatted into the display unit and precision before being
			// matched to a label.
			float pTemp = (float) UnitConverter.formatTemperature(temperature, unitMode,SettingsUtils.getTempPrecision(NoteTempActivity.this));

			// Finds the last label not above pTemp, stopping at the first larger one: with pTemp
			// 36.57 at step 0.01, index 657 (36.57) matches and 658 (36.58) ends the loop.
			for (int i = 0; i < maxCount; i++)
			{
				if(pTemp>=valueAt(30,i))
				{
					selectedIndex = i;

					continue;
				}

				break;
			}

			wheelView.setSelection(selectedIndex);
			
		}
		else
		{
			unitText.setText(getString(R.string.F));

			List<String> labels = new ArrayList<String>();

			for (int i = 0; i < maxCountF; i++)
			{
				labels.add(String.format(locale, valueFormat,valueAt(86,i)));
			}

			wheelView.setLabels(labels);
			wheelView.setCycleEnable(true);
			try
			{
				wheelView.setWheelSize(5);
			}
			catch (CycleWheelView.CycleWheelViewException e)
			{
				e.printStackTrace();
			}
			wheelView.setDivider(Color.parseColor("#7F979797"), 1);
			wheelView.setGravity(Gravity.CENTER);
			wheelView.setLabelSelectColor(Color.parseColor("#5B4EAD"));
			wheelView.setLabelUnselectColor(Color.parseColor("#8A9B9B9B"));

			wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener()
			{

				@Override
				public void onItemSelected(int position, String label)
				{
					selectedIndex = position;
					temperature = UnitConverter.toCelsius(valueAt(86,selectedIndex), unitMode);
				}
			});
			
			// Matches the same way but from 86, e.g. pTemp 98.6 at step 0.1 selects index 126,
			// since 86 + 0.1 × 126 = 98.6.
			float pTemp = (float) UnitConverter.formatTemperature(temperature, unitMode,SettingsUtils.getTempPrecision(NoteTempActivity.this));
			
			for (int i = 0; i < maxCountF; i++)
			{
				if(pTemp>=valueAt(86,i))
				{
					selectedIndex = i;

					continue;
				}

				break;
			}

			wheelView.setSelection(selectedIndex);
		}
	}
}
