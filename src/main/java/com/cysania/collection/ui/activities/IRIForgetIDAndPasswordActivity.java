/*
 * Shows the account-recovery screen for either a forgotten ID or a forgotten password. onCreate
 * inflates the layout and wires the back button to finish. selectRecoveryFragment then reads the
 * accountRecoveryType extra, sets the matching title and icon, and the chosen fragment is added to
 * the container.
 */
package com.cysania.collection.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.IRIForgetIDFragment;
import com.cysania.collection.ui.fragment.IRIForgetPasswordFragment;

public class IRIForgetIDAndPasswordActivity extends Activity {
    private final String title = "Forget ID And Password";
    private Fragment recoveryFragment = null;
    private Intent intent;

    /**
     * Must run after setContentView, because it looks up the title and icon views in the inflated
     * layout. If the extra is missing it defaults to 0, so ID recovery is shown. A value other
     * than 0 or 1 matches no case: the title and icon stay unchanged, and the method returns
     * recoveryFragment unchanged, which is null on the first call.
     */
    public Fragment selectRecoveryFragment() {
        Fragment frag;

        intent = getIntent();

        TextView title_forgot_id_pwd = (TextView) findViewById(R.id.title_forgot_id_pwd);
        ImageView icon_forgot_id_pwd = (ImageView) findViewById(R.id.icon_forgot_id_pwd);

        int accountRecoveryType = intent.getIntExtra("accountRecoveryType",0);

        // 0 recovers the ID, 1 recovers the password
        switch(accountRecoveryType){
            case 0:
                title_forgot_id_pwd.setText(R.string.forget_id_action_bar_title);
                icon_forgot_id_pwd.setImageResource(R.drawable.ic_icon_forgot_id);
                frag=new IRIForgetIDFragment();
                recoveryFragment = frag;
                break;
            case 1:
                title_forgot_id_pwd.setText(R.string.forget_password_action_bar_title);
                icon_forgot_id_pwd.setImageResource(R.drawable.ic_icon_forgot_pwd);
                frag=new IRIForgetPasswordFragment();
                recoveryFragment=frag;
                break;
        }

        return recoveryFragment;
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflated before selectRecoveryFragment runs below, because that method needs the
        // layout's views.
        setContentView(R.layout.activity_forgot_id_pwd);
        LogUtil.logAppMessage(getApplicationContext(),"",title,"Forget ID And Password screen launched",ILogManager.LogCategory.INFO);

        //top bar back button
        ImageView topbar_back_button = (ImageView) findViewById(R.id.backButtonImageView);
        topbar_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();

            }
        });

        // The fragment is added with a plain add, so it is placed in the container as a new
        // fragment each time onCreate runs.
        FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
        fTransaction.add(R.id.container_forgot_id_pwd, selectRecoveryFragment());
        fTransaction.commit();
    }
}
