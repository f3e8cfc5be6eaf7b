package saitama;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.fastconfig.FastConfigFragment;

/**
 * Plain stand-in for the debug test tool's lab host (outside): shows the lab page chosen by the
 * "type" extra (1 guide, 2 batch list, 3 recorded-question list) full screen.
 */
public class LabActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), FastConfigFragment.newInstance(getIntent().getIntExtra("type", 1)))
                    .commitNow();
        }
    }
}
