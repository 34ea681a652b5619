/*
 * Builds the exit screen. It shows the shared app grid in four columns through AdDataAdapter and
 * wires two buttons. One finishes this activity together with every activity below it in the task.
 * The other starts Adfirst and finishes itself, so the exit screen does not stay on the back
 * stack.
 */
package solretro.bodytrimmer.enterfun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The exit screen: the same app grid as Adfirst, one button that quits the app and one that goes
 * back to Adfirst.
 */
public class AdExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_exit);
        RecyclerView recyclerView = findViewById(R.id.recycle_view_exit);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new AdDataAdapter(this));

        findViewById(R.id.btn_exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity also closes the activities below this one in the task, so no
                // screen of the app is left behind.
                finishAffinity();
            }
        });
        findViewById(R.id.btn_exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdExitActivity.this, Adfirst.class));
                // Finishing here means that pressing back on Adfirst builds a new exit screen
                // instead of returning to this one.
                finish();
            }
        });
    }
}
