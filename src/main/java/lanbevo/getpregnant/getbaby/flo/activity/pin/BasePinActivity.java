/*
 * Runs a four-digit PIN keypad screen that subclasses share. setupToolbar binds the keypad views
 * and attaches listeners: digit taps append to pinInput and keep pinLength in step, and
 * updatePinIndicators redraws the four dots after every change. The fourth digit posts a delayed
 * message to autoSubmitHandler, which calls the abstract onPinComplete 150 ms later. Delete
 * removes that pending message, so an edit made in time cancels the submit. Subclasses must set a
 * layout containing the keypad ids before calling setupToolbar.
 */
package lanbevo.getpregnant.getbaby.flo.activity.pin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;

public abstract class BasePinActivity extends ToolbarActivity {

    /**
     * Filled by readIntentExtras from the "fromBg" extra, and false when the extra is absent.
     */
    protected boolean fromBackground;
    protected TextView enterPinHint;
    protected ImageView pinIndicator1, pinIndicator2, pinIndicator3, pinIndicator4;
    protected TextView digit1Button, digit2Button, digit3Button,
            digit4Button, digit5Button, digit6Button, digit7Button, digit8Button, digit9Button, digit0Button;
    protected TextView cancelButton;
    protected RelativeLayout deleteButton;

    /**
     * pinInput and pinLength move together: each digit appends one character and adds one, and
     * delete drops the last character and subtracts one. pinLength therefore matches
     * pinInput.length() within 0..4, and a subclass that resets one must reset the other.
     */
    protected String pinInput = "";
    protected int pinLength = 0;

    // Submits the PIN shortly after the fourth digit has been entered
    private Handler autoSubmitHandler = new Handler() {

        // Any delivered message triggers onPinComplete, whatever its what value. The no-argument
        // Handler binds to the looper of the thread that builds the activity, the main thread, so
        // onPinComplete runs on the UI thread.
        public void handleMessage(Message msg) {

            onPinComplete();
        }
    };

    /**
     * findViewById searches the current content view and returns null for ids it lacks.
     * setContentView must run first, or the listener setup in setupToolbar fails with a
     * NullPointerException.
     */
    private void bindViews() {

        enterPinHint = findViewById(R.id.enter_pin);
        pinIndicator1 = findViewById(R.id.pin_1);
        pinIndicator2 = findViewById(R.id.pin_2);
        pinIndicator3 = findViewById(R.id.pin_3);
        pinIndicator4 = findViewById(R.id.pin_4);
        digit1Button = findViewById(R.id.num_1);
        digit2Button = findViewById(R.id.num_2);
        digit3Button = findViewById(R.id.num_3);
        digit4Button = findViewById(R.id.num_4);
        digit5Button = findViewById(R.id.num_5);
        digit6Button = findViewById(R.id.num_6);
        digit7Button = findViewById(R.id.num_7);
        digit8Button = findViewById(R.id.num_8);
        digit9Button = findViewById(R.id.num_9);
        digit0Button = findViewById(R.id.num_0);
        cancelButton = findViewById(R.id.num_cancel);
        deleteButton = findViewById(R.id.num_del);
    }

    /**
     * Fills the first pinLength dots and clears the rest; for example, pinLength 2 gives two
     * filled and two empty dots. Every branch sets all four images, so no stale dot survives. The
     * default branch covers 0 and any out-of-range value by clearing all four.
     */
    protected void updatePinIndicators() {

        switch (pinLength) {
            case 1:
                pinIndicator1.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator2.setImageResource(R.drawable.shape_round_pin);
                pinIndicator3.setImageResource(R.drawable.shape_round_pin);
                pinIndicator4.setImageResource(R.drawable.shape_round_pin);
                break;
            case 2:
                pinIndicator1.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator2.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator3.setImageResource(R.drawable.shape_round_pin);
                pinIndicator4.setImageResource(R.drawable.shape_round_pin);
                break;
            case 3:
                pinIndicator1.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator2.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator3.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator4.setImageResource(R.drawable.shape_round_pin);
                break;
            case 4:
                pinIndicator1.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator2.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator3.setImageResource(R.drawable.shape_round_pin_on);
                pinIndicator4.setImageResource(R.drawable.shape_round_pin_on);
                break;
            default:
                pinIndicator1.setImageResource(R.drawable.shape_round_pin);
                pinIndicator2.setImageResource(R.drawable.shape_round_pin);
                pinIndicator3.setImageResource(R.drawable.shape_round_pin);
                pinIndicator4.setImageResource(R.drawable.shape_round_pin);
                break;
        }
    }


    /**
     * Order matters here: the toolbar is set up, then views are looked up, then listeners are
     * attached to those views.
     */
    @Override
    public void setupToolbar() {
        super.setupToolbar();

        bindViews();

        // Every digit listener follows this pattern. Taps are ignored once four digits are held.
        // The tap that reaches four posts message 0 with a 150 ms delay, so the last dot is drawn
        // before onPinComplete runs. For example, after "12", tapping 3 and then 4 gives "1234",
        // pinLength 4, and one posted message.
        digit1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {
                    pinInput += "1";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {

                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "2";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {

                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "3";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {

                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit4Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "4";
                    pinLength++;

                    updatePinIndicators();
                    if (pinLength == 4) {
                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit5Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "5";
                    pinLength++;

                    updatePinIndicators();
                    if (pinLength == 4) {
                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit6Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "6";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {
                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit7Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "7";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {

                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit8Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "8";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {

                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        digit9Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "9";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {

                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });

        // Same pattern as the other digits, appending "0".
        digit0Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pinLength < 4) {

                    pinInput += "0";
                    pinLength++;
                    updatePinIndicators();
                    if (pinLength == 4) {

                        autoSubmitHandler.sendEmptyMessageDelayed(0, 150);
                    }
                }
            }
        });


        // Clears the entry and the dots, then closes the screen without calling onPinComplete.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pinInput = "";
                pinLength = 0;
                updatePinIndicators();
                BasePinActivity.this.finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping an empty entry avoids substring(0, -1), which would throw
                // StringIndexOutOfBoundsException.
                if (pinLength != 0) {
                    // Cancels a pending auto-submit. If "1234" is entered and delete follows
                    // within 150 ms, the entry becomes "123" and onPinComplete does not fire.
                    autoSubmitHandler.removeMessages(0);
                    pinInput = pinInput.substring(0, pinInput.length() - 1);
                    pinLength--;
                    updatePinIndicators();
                }
            }
        });
    }

    /**
     * Only delegates; the layout, extras and keypad setup are left to subclasses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Called through autoSubmitHandler once four digits are held. The implementation decides
     * whether to reset pinInput, pinLength and the dots.
     */
    public abstract void onPinComplete();

    /**
     * Subclasses may override to read more extras, but they should call this first so
     * fromBackground stays set.
     */
    protected void readIntentExtras() {

        fromBackground = getIntent().getBooleanExtra("fromBg", false);
    }
}
