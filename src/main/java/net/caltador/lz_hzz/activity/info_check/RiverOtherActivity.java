/*
 * Shows a menu of river-related entries, titled 涉河信息, for one river. The river bean comes under
 * "river" from the saved state after recreation, or from the Intent otherwise, and is saved back
 * under the same key. Tapping tv_qsd opens RiverStartPointActivity and passes the river on under
 * that key.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.RiverBase;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RiverOtherActivity extends BaseActivity {

    @ViewInject(R.id.ll_parent_view)
    private LinearLayout ll_parent_view;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    /**
     * Read as RiverBase and passed on unchanged, so the next screen casts the same key to the same
     * type.
     */
    private RiverBase riverbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is checked first; without it, getExtras() must be non-null because it is
        // dereferenced directly.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("river")){
                riverbase=(RiverBase)savedInstanceState.getSerializable("river");
            }
        }else{
            if (getIntent().getExtras().containsKey("river")) {
                riverbase = (RiverBase) getIntent().getSerializableExtra("river");
            }
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_river_other);
        x.view().inject(this);

        tv_titlebar_title.setText("涉河信息");
    }

    /**
     * xUtils binds these three view ids to onViewClick through the annotation once
     * x.view().inject(this) has run in onCreate.
     */
    @Event(type = View.OnClickListener.class, //
            value = {R.id.tv_qsd, R.id.tv_rhk,R.id.tv_gsp, //
            })
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qsd:
                jumpStartPint();
                break;
            case R.id.tv_rhk:
                jumpOutlet();
                break;
            case R.id.tv_gsp:
                jumpBulletinBoard();
                break;
        }
    }

    private void jumpBulletinBoard() {
    }

    private void jumpOutlet() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when present; onCreate and onRestoreInstanceState read it back only when the
        // key exists.
        if(riverbase!=null)
            outState.putSerializable("river",riverbase);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("river")) {
            riverbase=(RiverBase)savedInstanceState.getSerializable("river");
        }
    }

    private void jumpStartPint() {
        // Started with startActivity rather than for a result, so nothing is reported back here
        // from the start-point screen.
        Intent intent=new Intent(this,RiverStartPointActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("river",riverbase);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
