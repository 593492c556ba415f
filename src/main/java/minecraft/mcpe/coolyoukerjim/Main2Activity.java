/*
 * Loading screen that builds the folder tree for saved worlds on external storage, then plays a
 * short animation before moving on to Main3Activity. If write-storage permission is missing, it
 * asks for it and starts folder creation and the timer only once the permission is granted; a
 * refusal returns to MainActivity. A Timer fires TickTask every 1200 ms after a 600 ms delay, and
 * each tick moves to the UI thread to cycle four images and a dot suffix. After the tenth tick it
 * stops the timer and either shows the interstitial, whose close listener opens Main3Activity, or
 * opens Main3Activity directly.
 */
package minecraft.mcpe.coolyoukerjim;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import vewyfly.minecraft.mcpe.fortnitemap.R;

public class Main2Activity extends AppCompatActivity {

    TextView textView;
    ImageView imageView;
    /**
     * Cycles through 1 to 4 and starts at 1, so the first tick shows img2.
     */
    Integer imageIndex = 1;
    /**
     * Counts from 1, and the transition fires once the count exceeds 10, which is on the tenth
     * tick, about 600 + 9 × 1200 = 11400 ms after scheduling.
     */
    Integer tickCount = 1;
    /**
     * Every tick overwrites this before displaying it, so these initial five dots never appear.
     */
    String dots = ".....";
    private Timer timer;
    private TickTask tickTask;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * finish() removes this screen from the back stack, so Back does not return to the loading
     * animation.
     */
    void openMain3Activity() {
        Intent intent = new Intent(this, Main3Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Each level is checked and created separately. The deepest level is the worlds folder that
     * Main3Activity writes map.zip into.
     */
    void createGameFolders() {
        File myDirApps;
        myDirApps = new File(Environment.getExternalStorageDirectory(), "/games");
        if (!myDirApps.exists()) {
            myDirApps.mkdirs();
        }
        myDirApps = new File(Environment.getExternalStorageDirectory(), "/games/com.mojang");
        if (!myDirApps.exists()) {
            myDirApps.mkdirs();
        }
        myDirApps = new File(Environment.getExternalStorageDirectory(), "/games/com.mojang/minecraftWorlds");
        if (!myDirApps.exists()) {
            myDirApps.mkdirs();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        textView = findViewById(R.id.TextView1);
        imageView = findViewById(R.id.ImageView1);
        /*если у программы нет прав на запись файлов*/
        if (ContextCompat.checkSelfPermission(Main2Activity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestCode);
        }
        else {
            createGameFolders();
            timer = new Timer();
            tickTask = new TickTask();
            timer.schedule(tickTask, 600, 1200);
        }
        // Создание объекта adView.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));

        adView = findViewById(R.id.adView);
        // Reuses the shared static request held by MainActivity.
        adView.loadAd(MainActivity.adRequest);

        // Создание межстраничного объявления
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));

        interstitialAd.loadAd(MainActivity.adRequest);
        // Showing the ad happens only from a tick, so closing the ad is the path that leads on to
        // Main3Activity.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openMain3Activity();
            }
        });
    }
    /**
     * Instance field initializers run before onCreate, so this is already 1 when the permission
     * request above uses it, and it matches case 1 below.
     */
    private int requestCode = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[]
                                                   permissions, int[] grantResults) {
        // проверим, дано ли пользователем разрешение
        switch (requestCode) {
            case 1: {
                // An empty result array falls into the denial branch.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    // если разрешение получено – поехали!
                    createGameFolders();
                    timer = new Timer();
                    tickTask = new TickTask();
                    timer.schedule(tickTask, 600, 1200);
                } else {
                    // если отказано в доступе
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Без разрешения таймер не создаётся
        if (timer != null) {
            timer.cancel();
        }
    }



    /**
     * Runs on the Timer's background thread, so every view and counter update is posted to the UI
     * thread.
     */
    class TickTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageIndex++;
                    tickCount++;
                    // Wraps 5 back to 1, so starting from the initial 1 the index runs 2, 3, 4, 1,
                    // 2, and so on.
                    if (imageIndex > 4) {
                        imageIndex = 1;
                    }
                    switch (imageIndex) {
                        case 1:
                            dots = ".";
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img1));
                            break;
                        case 2:
                            dots = "..";
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img2));
                            break;
                        case 3:
                            dots = "...";
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img3));
                            break;
                        case 4:
                            dots = "....";
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img4));
                            break;
                    }
                    // Shows the loading string followed by one to four dots that match the current
                    // image.
                    textView.setText(getString(R.string.app2_load_two) + dots);
                    if (tickCount > 10) {
                        // Cancelling first stops later ticks from repeating the transition.
                        timer.cancel();
                        // If the ad is not ready, the screen moves on at once instead of waiting;
                        // otherwise onAdClosed handles the move.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        else {
                            openMain3Activity();
                        }
                    }
                }
            });
        }
    }
}
