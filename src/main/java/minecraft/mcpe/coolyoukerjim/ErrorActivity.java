/*
 * Shows the static error screen from the activity_error layout, which Main3Activity opens when the
 * map download fails.
 */
package minecraft.mcpe.coolyoukerjim;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import vewyfly.minecraft.mcpe.fortnitemap.R;

public class ErrorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
    }
}
