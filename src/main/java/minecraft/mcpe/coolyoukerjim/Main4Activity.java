/*
 * Extracts a map archive from external storage into a world folder named after the app, and shows
 * an animated dots label while it works. onCreate starts a Timer-driven DotAnimationTask, loads a
 * banner and an interstitial with the request MainActivity built, then launches UnzipTask.
 * UnzipTask runs extractMapArchive on a background thread. In onPostExecute it sends the user to
 * ErrorActivity on failure; on success it shows the interstitial if one has loaded, and otherwise
 * goes straight to Main5Activity. The interstitial's close listener also leads to Main5Activity,
 * so both success paths end there.
 */
package minecraft.mcpe.coolyoukerjim;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import vewyfly.minecraft.mcpe.fortnitemap.R;

public class Main4Activity extends AppCompatActivity {
    private Timer timer;
    TextView loadingText;
    ImageView loadingImage;

    Integer frame = 1;
    Integer tick = 1;

    String dots = ".....";

    private DotAnimationTask animationTask;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    /**
     * finish() removes this loading screen from the back stack, so Back from the next screen does
     * not return to it.
     */
    void openMain5Activity(){
        Intent intent = new Intent(Main4Activity.this, Main5Activity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Returns true once every entry has been handled, and false on any IOException, including a
     * missing archive. Files already written before a failure stay on disk.
     */
    public Boolean extractMapArchive() {

		String zipFile = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds/map.zip";
		String unzipLocation = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds/" + getString(R.string.app_name);

		ZipInputStream is = null;
				try {
		is = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		ZipEntry ze;
		int count;
		byte[] buffer = new byte[8192];
				while ((ze = is.getNextEntry()) != null) {
					String filename = ze.getName();
					// Drops everything up to and including the first slash, so an archive whose
					// entries sit under one top folder unpacks straight into unzipLocation:
					// "World/level.dat" becomes "level.dat". A name with no slash is kept whole,
					// because indexOf returns -1 and substring then starts at 0.
					String zipPath = filename.substring(filename.indexOf("/") + 1);
					File file = new File(unzipLocation, zipPath);
					// Skip entries that would land outside the target folder
					if (!file.getCanonicalPath().startsWith(new File(unzipLocation).getCanonicalPath() + File.separator))
					continue;
					// A directory entry needs its own folder, and a file entry needs its parent
					// folder, before anything is written.
					File dir = ze.isDirectory() ? file : file.getParentFile();
					if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
					if (ze.isDirectory()) continue;
					FileOutputStream fout = new FileOutputStream(file);
					try {
						// read returns -1 at the end of the current entry, not the whole archive,
						// so each pass of this loop copies exactly one file.
						while ((count = is.read(buffer)) != -1)
						fout.write(buffer, 0, count);
					} finally {
						fout.close();
					}
				}
				} catch (IOException e) {
					return false;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				return true;
		}

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main4);

        loadingText = this.findViewById(R.id.TextView1);
        loadingImage = this.findViewById(R.id.ImageView1);

        timer = new Timer();
        animationTask = new DotAnimationTask();
        // The first update comes after 600 ms and then every 1200 ms. This task never stops
        // itself, so it runs until onDestroy cancels the timer.
        timer.schedule(animationTask, 600, 1200);



        //START BANNER AD

        AdView bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.admob_banner));

        this.bannerAd = this.findViewById(R.id.adView);
        // Uses the static request that MainActivity built after its consent step, so the
        // personalized or non-personalized choice carries over to this screen.
        this.bannerAd.loadAd(MainActivity.adRequest);

        //END BANNER AD

        //START INTERSTITIAL

        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_inter));

        this.interstitialAd.loadAd(MainActivity.adRequest);

        // When UnzipTask shows the interstitial, closing it is the only route onward to
        // Main5Activity.
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {

                openMain5Activity();

            }
        });

        //END INTERSTITIAL

        new UnzipTask().execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is always created in onCreate here, so it is non-null by the time onDestroy runs.
        timer.cancel();
    }

    class DotAnimationTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the view update is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // frame starts at 1 but is incremented before use, so the first update shows
                    // two dots. It wraps after 4 (4 → 5 → 1), cycling through 2, 3, 4, 1. tick
                    // only grows and is never read in this class.
                    frame++;
                    tick++;

                    if (frame > 4) {
                        frame = 1;
                    }
                    switch (frame) {
                        case 1:
                        dots = ".";
                        break;
                        case 2:
                        dots = "..";
                        break;
                        case 3:
                        dots = "...";
                        break;
                        case 4:
                        dots = "....";
                        break;
                    }

                    loadingText.setText(getString(R.string.unzip_two) + dots);

                }
            });
        }
    }


    /**
     * Runs the extraction off the UI thread, then leaves the screen in onPostExecute: for the error
     * screen if extraction failed.
     */
    class UnzipTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            return extractMapArchive();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // A failed extraction never shows the interstitial; only a successful one reaches the
            // ad-or-navigate choice.
            if (!result) {
                startActivity(new Intent(Main4Activity.this, ErrorActivity.class));
                finish();
            } else if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openMain5Activity();
            }
        }

    }

}
