/*
 * Gives test screens a shared activity: onCreate inflates a fixed layout, caches its containers
 * and log view, and adds a log-clearing button and a log switch, after which subclasses add
 * widgets through the create helpers. Each created widget uses this activity as its listener, so
 * clicks, switch changes, spinner picks and finished edits arrive in overridable callbacks here.
 * Log text from setLogOnScreen, or from testNotify when a test module notifies its observers, is
 * posted to a Handler that appends timestamped lines to the log view.
 */
package com.bytedance.privtrust.base_component.base;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.privtrust.base_component.R;
import com.bytedance.privtrust.base_component.common.KeyBoardUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ActivityBase extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, ITestNotify {
    /**
     * mLogView shows mLogStr, the whole accumulated log, so each append rewrites the full string
     * into the view.
     */
    TextView mLogView = null;
    String mLogStr = "";

    /**
     * View ids for the built-in switch and button, which onCheckedChanged and onClick use to tell
     * them apart; subclass widgets need other ids, or their events are read as log toggles or
     * clears.
     */
    private final int LOG_SWITCH_ID = 11111;
    private final int CLEAR_LOG_BUTTON_ID = 11112;

    /**
     * Read by setLogOnScreen and testNotify at call time and kept in step with the log switch by
     * onCheckedChanged.
     */
    protected boolean isLogOn = true;

    protected LinearLayout mWindowSpace = null;

    protected LinearLayout mBaseFuncVerticalLeft = null;
    protected LinearLayout mBaseFuncVerticalRight = null;

    // horizontal
    protected LinearLayout mInteractTopHorizontal = null; // 交互的上层横向
    // vertical
    protected LinearLayout mInteractVerticalLeft = null;
    protected LinearLayout mInteractVerticalRight = null;

    /**
     * Set in onCreate from the runtime class, so it holds the fully qualified name of the
     * subclass, not of ActivityBase.
     */
    public String mCurrentModuleName= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        mCurrentModuleName = getClass().getName();

        mWindowSpace = (LinearLayout) findViewById(R.id.win_content);
        mWindowSpace.setFocusableInTouchMode(true);

        mBaseFuncVerticalLeft = (LinearLayout) findViewById(R.id.base_func_vertical_left);
        mBaseFuncVerticalRight = (LinearLayout) findViewById(R.id.base_func_vertical_right);
        mInteractTopHorizontal = (LinearLayout) findViewById(R.id.interact_content_horizontal);
        mInteractVerticalLeft = (LinearLayout) findViewById(R.id.interact_content_vertical_left);
        mInteractVerticalRight = (LinearLayout) findViewById(R.id.interact_content_vertical_right);

        mLogView = (TextView) findViewById(R.id.log_textView);
        mLogView.setBackgroundColor(Color.rgb(220,220,220));
        mLogView.setTextColor(Color.BLACK);

        setLogOnScreen("Current activity is: " + mCurrentModuleName);

        createButton(mBaseFuncVerticalRight, CLEAR_LOG_BUTTON_ID, "ClearLog");
        createSwitch(mBaseFuncVerticalLeft, LOG_SWITCH_ID, "Log Switch", true);
    }

    // True when the focused view is an EditText and the touch lies outside it.
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isInput = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1]; // 获取输入框当前的location位置
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive, so a touch on an edge counts as outside: with left 100 and
            // width 200, right is 300, and x = 300 gives true.
            isInput = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return isInput;
    }

    private EditText setEditTextProp(int theId, String hintStr) {
        EditText edit = new EditText(this);
        edit.setHint(hintStr);
        edit.setId(theId);
        edit.setSingleLine(true);
        // These two calls come after setSingleLine and override the one-line limit and horizontal
        // scrolling it applies, so long text wraps while Done still ends editing.
        edit.setHorizontallyScrolling(false);
        edit.setMaxLines(Integer.MAX_VALUE);
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Routes the Done action to onEditorAction, which closes the keyboard and hands the field
        // to getEditTextCommit.
        edit.setOnEditorActionListener(this::onEditorAction);
        ViewGroup.LayoutParams params = getMargins(0, 5, 0, 10);
        edit.setLayoutParams(params);
        return edit;
    }

    /**
     * heightDp is assigned directly as a pixel height, with no dp conversion. Index 0 puts the
     * newest view on top.
     */
    protected void addVewInWindowSpace(View v, int heightDp) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDp);
        v.setLayoutParams(layoutParams);
        mWindowSpace.addView(v, 0);
    }

    // Called when editing of an EditText is finished; subclasses override to handle the input.
    protected void getEditTextCommit(EditText teContent) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done is handled; returning false leaves the event unconsumed, so default editor
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyBoardUtil.closeKeyboard(v);
            if (v instanceof EditText) {
                // 取消焦点
                v.clearFocus();
                getEditTextCommit((EditText)v);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The hide check runs only on ACTION_DOWN, and it finishes before the touch goes on
        // through the normal activity dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // 如果当前的点击区域不在EditText上，那么自动关闭输入法
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The manager is only tested for null; the keyboard is closed through
                // KeyBoardUtil, followed by the same clear-focus-and-commit steps as
                // onEditorAction.
                if (imm != null) {
                    KeyBoardUtil.closeKeyboard(v);
                    if (v instanceof EditText) {
                        // 取消焦点
                        v.clearFocus();
                        getEditTextCommit((EditText)v);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        } // End of if
        return onTouchEvent(event);
    }

    /**
     * Always writes s to Logcat; while isLogOn is true it also posts an append to setLogHandler,
     * so the TextView is updated on the handler's thread even when callers run elsewhere.
     */
    public void setLogOnScreen(final String s) {
        Log.i("PrivTrustTest-->>", s);
        if (!isLogOn) {
            return;
        }

        setLogHandler.post(new Runnable() {
            @Override
            public void run() {
                // The time is read when the runnable runs, not when setLogOnScreen was called;
                // each line is '#', the HH:mm:ss time, a comma, the text and a newline.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                mLogStr += "#" + simpleDateFormat.format(new Date()) + ", " + s + "\n";
                mLogView.setText(mLogStr);

            }
        });
    }

    /**
     * Runs directly rather than through setLogHandler, so it must be called on the view's thread;
     * appends already posted but not yet run still land after the clear.
     */
    public void clearLogOnScreen() {
        mLogStr = "";
        mLogView.setText(mLogStr);
    }

    /**
     * Re-indents by scanning characters: a comma breaks the line at the current depth, an opening
     * brace or bracket goes on its own line and adds a tab, and a closer removes one. Quotes are
     * not tracked, so these characters inside strings are split too. Example: {"a":1,"b":[2]}
     * gives an empty first line, then {, \t"a":1, \t"b":, \t[, \t\t2, \t], } on separate lines.
     */
    protected String formatJsonString(String jsonString) {
        StringBuilder jsonBuilder = new StringBuilder();

        String tapString = "";

        for (int i = 0; i < jsonString.length(); i++) {
            char c = jsonString.charAt(i);

            switch(c) {
                case ',':
                    jsonBuilder.append(c + "\n" + tapString);
                    break;

                case '{':
                case '[':
                    jsonBuilder.append("\n" + tapString + c + "\n");
                    tapString += "\t";
                    jsonBuilder.append(tapString);
                    break;

                case '}':
                case ']':
                    // replaceFirst drops one tab; with none left, an extra closer keeps the depth
                    // at zero.
                    tapString = tapString.replaceFirst("\t", "");
                    jsonBuilder.append("\n" + tapString + c);
                    break;

                default:
                    jsonBuilder.append(c);
                    break;
            }
        }
        return jsonBuilder.toString();
    }

    protected void createEditText(LinearLayout parentLayout, int theId, String hintStr) {
        EditText edit = setEditTextProp(theId, hintStr);
        parentLayout.addView(edit);
    }

    protected void createEditText(int theId, String hintStr) {
        EditText edit = setEditTextProp(theId, hintStr);
        mInteractTopHorizontal.addView(edit);
    }

    protected void createButton(LinearLayout parentLayout, int theId, String titleText) {
        createButton(parentLayout, theId, titleText, Color.BLACK);
    }

    /**
     * Every button reports to this activity's onClick, which reacts only to CLEAR_LOG_BUTTON_ID;
     * subclasses handle their own ids by overriding onClick.
     */
    protected void createButton(LinearLayout parentLayout, int theId, String titleText, int color) {
        Button btn = new Button(this);
        btn.setText(titleText);
        btn.setAllCaps(false);
        btn.setId(theId);
        btn.setOnClickListener(this);
        btn.setTextColor(color);
        parentLayout.addView(btn);
    }

    protected ViewGroup.MarginLayoutParams getMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(params);
        margins.setMargins(left, top, right, bottom);
        return margins;
    }

    // On Click();
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case CLEAR_LOG_BUTTON_ID: {
                clearLogOnScreen();
                break;
            }
        }
    }

    /**
     * The listener is set before setChecked, so an initial state that differs from the switch's
     * default reaches onCheckedChanged; this is how the log switch's true reaches isLogOn.
     */
    protected void createSwitch(LinearLayout parentLayout, int theId, String titleText, boolean onState) {
        Switch mSwitch = new Switch(this);

        mSwitch.setText(titleText);
        mSwitch.setId(theId);

        ViewGroup.LayoutParams params = getMargins(0, 5, 0, 10);
        mSwitch.setLayoutParams(params);

        mSwitch.setOnCheckedChangeListener(this);
        mSwitch.setChecked(onState);

        parentLayout.addView(mSwitch);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == LOG_SWITCH_ID) {
            isLogOn = b;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * themeId becomes the view id; the adapter gets the platform dropdown item layout before it is
     * attached.
     */
    protected void createSpinner(LinearLayout parentLayout, ArrayAdapter<String> arrayAdapter, int themeId, int topMargin) {
        Spinner spin = new Spinner(this);
        spin.setId(themeId);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(arrayAdapter);

        ViewGroup.LayoutParams params = getMargins(0, topMargin, 0, 10);
        spin.setLayoutParams(params);

        spin.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) this);
        parentLayout.addView(spin);
    }

    protected void createSpinner(LinearLayout parentLayout, ArrayAdapter<String> arrayAdapter, int themeId) {
        createSpinner(parentLayout, arrayAdapter, themeId, 5);
    }

    protected void createSpinner(ArrayAdapter<String> arrayAdapter, int themeId) {
        createSpinner(mInteractTopHorizontal, arrayAdapter, themeId);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * looper of the thread that constructs the activity.
     */
    protected Handler setLogHandler = new Handler();

    @Override
    public void testNotify(HashMap<String, Object> dataMap) {
        if (!isLogOn) {
            return;
        }
        setLogOnScreen(getMapString(dataMap));
    }

    /**
     * Builds one "key: value" line per entry and writes null for null values; order follows
     * HashMap iteration, not insertion. Example: {count=3} gives "count: 3\n", and an empty map
     * gives an empty string.
     */
    protected String getMapString(HashMap<String, Object> dataMap) {
        String returnStr = "";
        for (String key: dataMap.keySet()) {
            if (dataMap.get(key) != null) {
                returnStr += key + ": " + dataMap.get(key).toString() + "\n";
            } else {
                returnStr += key + ": null" + "\n";
            }
        }
        return returnStr;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        setLogOnScreen("onRequestPermissionsResult requestCode: " + requestCode);
        // grantResults is read at the same index as permissions, giving one log line per
        // permission.
        for (int i=0;i<permissions.length;i++) {
            setLogOnScreen((grantResults[i] == PackageManager.PERMISSION_GRANTED) ?
                    permissions[i] + " : is granted" : permissions[i] + " : is denied");
        }
    }
}
