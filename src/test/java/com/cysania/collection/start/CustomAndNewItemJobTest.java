package com.cysania.collection.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NewInstallRunner.class)
public class CustomAndNewItemJobTest {

    private final AppHost host = new AppHost();

    private static StringBuilder tags(android.view.View v, StringBuilder out) {
        if (v instanceof android.widget.EditText) out.append(v.getTag()).append(v.isShown() ? "+ " : "- ");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tags(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private void tap(String tag) {
        host.top().getWindow().getDecorView().findViewWithTag(tag).performClick();
        host.settle();
    }

    private void answer(String tag, String text) {
        host.waitFor(() -> host.top().getWindow().getDecorView().findViewWithTag(tag) != null, 5000);
        android.widget.EditText entry = host.top().getWindow().getDecorView().findViewWithTag(tag);
        entry.setText(text);
        entry.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        host.settle();
    }

    @Test
    public void customTask() {
        host.verbose = true;
        host.signIn();
        host.click("Expand all");
        host.click("CUSTOM(8201)");
        host.click("Done");
        host.click("Yes");
        host.settle();
        System.out.println("TOP " + host.top() + host.texts());
        host.click("* Shelf (0)");
        System.out.println("TOP " + host.top() + host.texts());
        answer("ANSWERPREFIX_0_1", "Acme");
        System.out.println("TOP " + host.top() + host.texts());
        answer("ANSWERPREFIX_1_1", "12");
        System.out.println("TOP " + host.top() + host.texts());
        host.clickId(com.cysania.collection.R.id.btndone);
        System.out.println("TOP " + host.top() + host.texts());
        host.click("* Products (0)");
        System.out.println("TOP " + host.top() + host.texts());
        host.settle();
        System.out.println("TAGS " + tags(host.top().getWindow().getDecorView(), new StringBuilder()));
        answer("ANSWERPREFIX_101_0_1", "Chips");
        answer("ANSWERPREFIX_101_1_1", "3");
        System.out.println("TOP " + host.top() + host.texts());
        System.out.println("TAGS " + tags(host.top().getWindow().getDecorView(), new StringBuilder()));
        host.clickId(com.cysania.collection.R.id.btndone);
        System.out.println("TOP " + host.top() + host.texts());
        tap("NEXTPREFIX_0");
        System.out.println("TOP " + host.top() + host.texts());
        System.out.println("TAGS " + tags(host.top().getWindow().getDecorView(), new StringBuilder()));
        answer("ANSWERPREFIX_101_0_1", "3");
        answer("ANSWERPREFIX_101_1_1", "ok");
        System.out.println("TOP " + host.top() + host.texts());
        host.clickId(com.cysania.collection.R.id.btndone);
        System.out.println("TOP " + host.top() + host.texts());
        host.click("Yes");
        System.out.println("TOP " + host.top() + host.texts());
        host.click("Sign off");
        System.out.println("TOP " + host.top() + host.texts());
        host.click("Yes");
        System.out.println("TOP " + host.top() + host.texts());
        host.settle();
        System.out.println("TOP " + host.top() + host.texts());
    }
}
