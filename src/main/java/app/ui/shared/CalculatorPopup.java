/*
 * Shows a popup keypad where the user builds an integer arithmetic expression and confirms it with
 * Done, which hands the evaluated value to an InputConfirmListener together with a weakly held
 * target. Each grid tap reaches onKeyPressed by position and edits the text in resultView. The =
 * and Done keys run finishExpression, which turns that text into comma-separated postfix with
 * toPostfix and evaluates it with evaluatePostfix, leaving the value in result or showing a toast.
 * The result field links these steps: = sets it, Done reuses or recomputes it, and C or a new
 * entry after = clears it.
 */
package app.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.config.DisplaySettings;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

public class CalculatorPopup {

    /**
     * Held weakly, so the popup does not keep the target alive; once it is collected, getTarget
     * returns null and Done skips the listener.
     */
    private WeakReference<Object> target = null;
    /**
     * The constructor reads these defaults to build the keys and decide on the touch interceptor,
     * so a later setSettings changes only evaluation and key handling.
     */
    private DisplaySettings settings = new DisplaySettings();
    private InputConfirmListener listener = null;

    private Context context = null;
    private PopupWindow popupWindow = null;
    private GridView keyGrid = null;
    private TextView titleView = null;
    private EditText resultView;
    /**
     * Last evaluated integer as text, or null when no valid value is available; Done passes it on
     * only if it is non-empty.
     */
    private String result;

    /**
     * List order fixes grid positions: onKeyPressed gets a position and reads the key code at that
     * index.
     */
    private ArrayList<Key> keys;
    private DisplayMetrics metrics = new DisplayMetrics();


    /**
     * The context must be an Activity, because it is cast to read the display metrics; after that
     * only the application context is kept.
     */
    public CalculatorPopup(Context context, Object target, int titleId) {
        this.target = new WeakReference<>(target);
        this.context = context.getApplicationContext();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.calculator_layout, null);

        this.popupWindow = new PopupWindow(view);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup spans the screen width less 48 pixels, so a 1080-pixel-wide display gives 1032
        // pixels.
        this.popupWindow.setWidth(metrics.widthPixels - 48);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // When settings.enabled is false, a down event whose y lies above or below the content is
        // consumed here and never reaches the popup's own touch handling; touches inside return
        // false and pass through.
        if (!this.settings.enabled) {
            this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int y = (int) event.getY();
                        if (y < 0 || y >= v.getHeight()) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        this.titleView = (TextView) view.findViewById(R.id.calculatorTitle);
        this.keyGrid = (GridView) view.findViewById(R.id.calculatorGrid);
        // Keys must exist before the adapter is created, because the adapter shares this same
        // list.
        buildKeys();
        KeyAdapter adapter = new KeyAdapter(context.getApplicationContext(), this.keys);
        keyGrid.setAdapter(adapter);
        //Disable the soft keyboard
        resultView = (EditText) view.findViewById(R.id.resultText);
        // Because every touch is consumed, the user cannot place the caret, so onKeyPressed moves
        // it to the end after each key.
        resultView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // An exception from key handling is logged through LogUtil instead of escaping the click
        // callback.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    onKeyPressed(position);

                } catch (Exception ex) {
                    LogUtil.logAppMessage(CalculatorPopup.this.context.getApplicationContext(), "", "CalculatorPopUpWindow",
                            ex.getMessage(), ILogManager.LogCategory.ERROR);
                }
            }
        };
        resultView.requestFocus();
        this.keyGrid.setOnItemClickListener(onItemClickListener);
    }

    /**
     * toPostfix returns null when the text ends with an operator other than %; nothing is then
     * evaluated and result keeps whatever value it had.
     */
    private void finishExpression(int keyCode) {
        if (resultView != null) {
            if (resultView.getText().toString() != null) {

                String inPreFix = resultView.getText().toString();
                /*Evaluate the final result*/
                String postFix = toPostfix(inPreFix);
                if (postFix != null && postFix != "")
                    //Evaluate the postfix expression,
                    evaluatePostfix(postFix);

            }
        }

    }

    /**
     * Codes drive onKeyPressed: 1 to 9 and 10 are digits, 11 deletes, 12 is Done, 13 to 17 are
     * operators, 18 clears, 19 is =, and 20 is ignored. Digit and operator labels are appended to
     * the text exactly as written.
     */
    private void buildKeys() {
        this.keys = new ArrayList<>();
        this.keys.add(new Key(13, "+"));
        keys.add(new Key(14, "-"));
        keys.add(new Key(15, "*"));
        keys.add(new Key(16, "/"));
        keys.add(new Key(1, "1"));
        keys.add(new Key(2, "2"));
        keys.add(new Key(3, "3"));
        keys.add(new Key(11, "Del"));
        keys.add(new Key(4, "4"));
        keys.add(new Key(5, "5"));
        keys.add(new Key(6, "6"));
        keys.add(new Key(18, "C"));
        keys.add(new Key(7, "7"));
        keys.add(new Key(8, "8"));
        keys.add(new Key(9, "9"));
        keys.add(new Key(12, "Done"));
        // This label depends on settings.compact as it stands during construction; even with a
        // blank label the key still takes a grid cell.
        if (settings.compact) {
            keys.add(new Key(20, "."));
        } else {
            keys.add(new Key(20, ""));
        }

        keys.add(new Key(10, "0"));
        keys.add(new Key(17, "%"));
        keys.add(new Key(19, "="));

    }


    /**
     * Single-character test covering the same five operators that toPostfix and evaluatePostfix
     * handle.
     */
    private boolean isOperator(String s) {
        return "*/%+-".indexOf(s) > -1;
    }

    /**
     * Returns whichever argument binds tighter and prefers operator1 on a tie. toPostfix therefore
     * pops equal-precedence operators and evaluates left to right: with - stacked and + next, - is
     * returned and popped first, so 5-2+1 gives 4.
     */
    private String higherPrecedence(String operator1, String operator2) {

        if ("*/%".indexOf(operator1) > -1) {
            return operator1;
        } else if ("*/%".indexOf(operator2) > -1) {
            return operator2;
        } else if ("+-".indexOf(operator1) > -1) {
            return operator1;
        } else {
            return operator2;
        }

    }

    // Evaluates a comma-separated postfix expression and stores the integer result
    private void evaluatePostfix(String Post) {
        // Digits collect in details until a comma pushes them as one operand. Each binary operator
        // pops op2 and then op1, which keeps the order right for - and /. Tracing 12,3,4,*,+
        // pushes 12, 3 and 4, then * gives 12 and + gives 24.
        Stack<Double> stack = new Stack<Double>();
        String details = "";
        double result1 = -1;
        for (int i = 0; i < Post.length(); i++) {
            String next = Post.substring(i, i + 1);
            if (next.matches("\\d")) {
                details += next.substring(0);
            } else if (next.contains(",")) {
                if (details != null && details != "") {
                    stack.push(Double.parseDouble(details));
                    details = "";
                }
            } else if (isOperator(next)) {
                // % is unary: it pops one value and divides it by 100, so 50% yields 0.5. Any
                // other operator needs two values on the stack; otherwise a toast ends evaluation
                // and result stays unchanged.
                if (!next.equals("%")) {
                    if (stack.size() < 2) {
                        Toast.makeText(context, context.getString(R.string.calc_error_specialchar), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                //first pop from stack
                double op2 = stack.pop();
                double op1 = -1;
                if (!next.equals("%")) {
                    op1 = stack.pop();
                }
                switch (next.charAt(0)) {
                    case '+':
                        result1 = op1 + op2;
                        break;
                    case '-':
                        result1 = op1 - op2;
                        break;
                    case '/':
                        // Division by zero clears both the text and result, so Done afterwards has
                        // nothing to deliver.
                        if (op2 == 0) {

                            Toast.makeText(context, context.getString(R.string.calc_error_divbyzero),
                                    Toast.LENGTH_SHORT).show();
                            resultView.setText("");
                            result = null;
                            return;
                        } else

                            result1 = op1 / op2;
                        break;
                    case '*':
                        result1 = op2 * op1;
                        break;
                    case '%':
                        result1 = op2 / 100;
                        break;
                }
                stack.push(result1);
            }
        }
        // Input with no operator gives postfix with no comma, so the digits are still in details
        // and are pushed here; 42 evaluates to 42.
        if (stack.isEmpty() && details.length() > 0) {
            stack.push(Double.parseDouble(details));
        }
        if (!stack.isEmpty()) {
            double finalResult = stack.pop();
            Log.e("CALCULATOR", "FINAL RESULT" + finalResult);
            // Negative totals are refused unless settings.showGrid is set.
            if (finalResult < 0 && !settings.showGrid) {
                Toast.makeText(context, context.getString(R.string.calc_error_negative), Toast.LENGTH_SHORT).show();
                return;
            }

            // result is assigned only here, when settings.showLabels is false, after checking that
            // the value fits in an int and has no fraction: 7/2 gives 3.5 and is refused, while
            // 8/2 stores "4".
            if (!settings.showLabels) {
                if (finalResult > Integer.MAX_VALUE) {
                    Toast.makeText(context, context.getString(R.string.calc_error_maxvaluelimit), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (finalResult % 1 > 0) {
                    Toast.makeText(context, context.getString(R.string.calc_error_float), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    this.result = String.valueOf((int) finalResult);
                }

            }
        }
    }


    /**
     * Returns true if any character is one of the five operators; the = key uses it so a plain
     * number is not evaluated.
     */
    private boolean containsOperator(String str) {

        int length = str.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                String next = str.substring(i, i + 1);
                if (isOperator(next)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Converts the infix input into a comma-separated postfix expression
    public String toPostfix(String Pre) {

        // Digits are copied straight to Post. Each operator first appends a comma to close the
        // current operand, then pops every stacked operator of equal or higher precedence. For
        // 12+3*4, Post grows to 12,3,4 with + and * on the stack, and the final loop yields
        // 12,3,4,*,+.
        String Post = "";
        Stack<String> stack = new Stack<String>();
        int len = Pre.length();
        for (int i = 0; i < len; i++) {

            // This tests the last character on every pass, so text ending in any operator except %
            // gets a toast and null. Empty input skips the loop and returns an empty string.
            if (isOperator(Pre.substring(len - 1, len))) {
                if (!(Pre.substring(len - 1, len)).equals("%")) {
                    Toast.makeText(context, context.getString(R.string.calc_error_specialchar), Toast.LENGTH_SHORT).show();
                    return null;
                }
            }


            // Characters that are neither digits nor operators are not copied to the output.
            String next = Pre.substring(i, i + 1);
            if (next.matches("\\d")) {
                Post += next.substring(0);

            } else if (isOperator(next)) {

                Post += ",";
                if (stack.isEmpty()) {
                    stack.push(next.substring(0));
                } else {
                    do {
                        String top = stack.peek();
                        String preference = higherPrecedence(top, next);
                        if (preference.equals(top)) {
                            Post += stack.pop();
                        } else {
                            break;
                        }
                    } while (!stack.isEmpty());
                    //Push new operator
                    stack.push(next);
                }
            }


        }

        // Each remaining operator is preceded by a comma, which in evaluatePostfix also pushes the
        // last operand.
        while (!stack.isEmpty()) {
            Post += ",";
            Post += stack.pop();
        }
        return Post;
    }

    /**
     * Branches on the code of the key at the tapped grid position; every path that does not return
     * early ends by moving the caret to the end.
     */
    public void onKeyPressed(int position) {
        if (this.keys.get(position).code == 12) {


            // Done on empty text warns and clears result. Text without = is re-evaluated after
            // clearing result, while text that already holds = keeps the value from the last =
            // press, which the listener then receives.
            if (resultView != null) {
                if (resultView.getText().toString().length() == 0) {
                    Toast.makeText(context, context.getString(R.string.calc_error_empty), Toast.LENGTH_SHORT).show();
                    result = null;
                }
            }
            if (resultView != null) {
                if (resultView.getText().toString().length() > 0) {
                    if (!resultView.getText().toString().contains("=")) {
                        result = null;
                        finishExpression(12);
                    }
                }
            }

            // The listener is called only when one is set, the target is still reachable and a
            // non-empty result exists; the popup is not dismissed here.
            if ((this.listener != null) && (getTarget() != null)) {
                if ((this.result != null) && (this.result.length() > 0)) {
                    this.listener.onResult(getTarget(), this.result);
                }
            }
        } else if (this.keys.get(position).code == 11) {

            // Deletion works only before =; once a result is shown, Del leaves the text unchanged.
            if (resultView != null) {
                String inputText = resultView.getText().toString();
                resultView.setSelection(resultView.getText().length());

                int length = inputText.length();
                if (!inputText.contains("=")) {
                    if (length > 0) {
                        inputText = inputText.substring(0, length - 1);
                        if (length > 0) {
                            resultView.setText(inputText);
                            resultView.setSelection(resultView.getText().length());
                        }
                    }
                }
            }

        } else if (this.keys.get(position).code == 18) {
            // C empties the text and forgets any result, so a following Done warns about empty
            // input.
            resultView.setText("");
            result = null;
        } else if (this.keys.get(position).code == 19) {
            // = evaluates only text that has an operator and no = yet. On success it appends = and
            // the value, so 2+3 becomes 2+3=5 and result stays set for Done.
            if (resultView != null) {
                if (resultView.getText().toString().length() == 0) {
                    Toast.makeText(context, context.getString(R.string.calc_error_empty), Toast.LENGTH_SHORT).show();
                }
            }

            if (resultView != null) {
                if (resultView.getText().toString().length() > 0) {
                    if (!resultView.getText().toString().contains("=")) {

                        if (containsOperator(resultView.getText().toString())) {
                            finishExpression(19);
                            if (result != null) {


                                resultView.append("=");
                                resultView.append(result);

                            }
                        }
                    }
                }
            }
        } else if (this.keys.get(position).code == 13 || this.keys.get(position).code == 14
                || this.keys.get(position).code == 15 || this.keys.get(position).code == 16 ||
                this.keys.get(position).code == 17) {


            // An operator cannot start an expression, because nothing is appended to empty text. A
            // trailing operator is replaced, so 12+ followed by * gives 12*. The number of
            // operators already present is capped by settings.textSize.
            if (resultView != null) {
                String inputText = resultView.getText().toString();
                if (inputText != null && !inputText.contains("=")) {

                    int count = 0;
                    for (int i = 0; i < inputText.length(); i++) {
                        String next = inputText.substring(i, i + 1);
                        if (isOperator(next)) {
                            count++;
                        }
                    }
                    if (count >= settings.textSize) {
                        Toast.makeText(context, context.getString(R.string.calc_error_maxOperations),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (!inputText.isEmpty()) {
                            String charAt = inputText.substring(inputText.length() - 1, inputText.length());

                            if (isOperator(charAt)) {
                                int length = inputText.length();
                                inputText = inputText.substring(0, length - 1);
                                if (length > 0) {
                                    resultView.setText(inputText);
                                }
                                resultView.append(this.keys.get(position).label);
                            } else {
                                resultView.append(this.keys.get(position).label);
                            }
                        }
                    }
                } else if (inputText != null && inputText.contains("=")) {

                    // After =, the shown value becomes the first operand of a new expression:
                    // 2+3=5 followed by + gives 5+.
                    resultView.setText(result);
                    result = null;
                    resultView.append(this.keys.get(position).label);
                }
            }

        } else {
            /*Enter the numbers:0-9*/
            if (this.keys.get(position).code != 20) {
                // Key 20 passes through this branch with no effect. Once the text is at least
                // settings.padding long, the last segment from the split counts as the current
                // operand, and another digit is refused if it has reached that length, unless the
                // text ends with an operator.
                String inputText = resultView.getText().toString();


                if (inputText != null && inputText.length() > 0) {

                    if (inputText.length() >= settings.padding) {
                        String[] split = inputText.split("[*+%-/]");
                        int length = 0;

                        for (int i = 0; i < split.length; i++) {
                            length = split[i].length();
                        }


                        if (!isOperator(inputText.substring(inputText.length() - 1, inputText.length()))) {
                            if (length >= settings.padding) {
                                Toast.makeText(context, context.getString(R.string.calc_error_maxlimit),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                    }
                    // A digit typed right after % gets an implicit *, so 50%2 is entered as 50%*2
                    // and evaluates to 0.5 times 2, which is 1.
                    String checkPer = inputText.substring(inputText.length() - 1, inputText.length());
                    if (checkPer.equals("%")) {
                        resultView.append("*");
                    }
                }
                if (resultView != null) {
                    String txt = resultView.getText().toString();
                    if (txt != null && !txt.contains("=")) {

                        resultView.append(this.keys.get(position).label);
                    } else {
                        // A digit after = starts a fresh expression and discards the previous
                        // result.
                        if (txt != null && txt.contains("=")) {
                            resultView.setText(this.keys.get(position).label);
                            result = null;
                        }
                    }
                }

            }
        }
        // The caret is kept at the end because resultView blocks touches and cannot be
        // repositioned by the user.
        try {
            resultView.setSelection(resultView.getText().length());

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Returns null once the weakly held target has been collected.
     */
    public Object getTarget() {
        return (this.target != null) ? this.target.get() : null;
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public void setSettings(DisplaySettings settings) {
        this.settings = settings;
    }

    public void setListener(InputConfirmListener listener) {
        this.listener = listener;
    }

    public void setTitle(String str) {
        if (this.titleView != null) {
            this.titleView.setText(str);
        }
    }

    /**
     * A null string is ignored; the caret moves to the end, as it does after every key.
     */
    public void setResultText(String str) {
        if (this.resultView != null && str != null) {

            this.resultView.setText(str);
            resultView.setSelection(resultView.getText().length());
        }
    }

    public interface InputConfirmListener {
        void onResult(Object target, String result);
    }

    /**
     * iconRes starts at -1, which the adapter reads as having no icon.
     */
    private static class Key {
        public int code;
        public String label;
        public int iconRes;

        public Key(int code, String label) {
            this.code = code;
            this.label = label;
            this.iconRes = -1;
        }
    }

    /**
     * Shares the popup's key list, so grid position i always shows keys.get(i).
     */
    private static class KeyAdapter extends BaseAdapter {

        private ArrayList<Key> keys;
        private Context context;

        public KeyAdapter(Context context, ArrayList<Key> keys) {
            super();

            this.keys = keys;
            this.context = context;
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. A label takes priority, and the icon is shown only
         * for a key whose label is null and whose iconRes is not -1.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.calculator_grid_item, parent, false);
            }
            TextView label = (TextView) convertView.findViewById(R.id.calculatorTextView);
            ImageView icon = (ImageView) convertView.findViewById(R.id.calculatorImageView);
            if (keys.get(position).label != null) {
                label.setText(keys.get(position).label);
                label.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            } else if (keys.get(position).iconRes != -1) {
                icon.setBackgroundResource(keys.get(position).iconRes);
                label.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }


    }
}
