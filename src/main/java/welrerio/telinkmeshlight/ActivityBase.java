/*
 * Gives activities a guarded start. onCreate builds the screen through setupContent only when the
 * shared counter is nonzero. Otherwise it sends the user to the start screen and finishes.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.os.Bundle;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.Common.CounterHolder;

public abstract class ActivityBase extends BaseActivity {
    public abstract void setupContent(Bundle savedInstanceState);

    public void restartToStart() {
        Intent intent = new Intent(getApplicationContext(), ActivityStart.class);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and
        // CLEAR_TASK also removes every activity already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(CounterHolder.getInstance().getCounter() ==0 ){
            restartToStart();
            finish();
        }else {
            setupContent(savedInstanceState);
        }
    }
}
