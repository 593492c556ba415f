package minecraft.mcpe.coolyoukerjim;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vewyfly.minecraft.mcpe.fortnitemap.R;

public class Main3Activity extends AppCompatActivity {
    /**
     * Shared by onCreate and the task callbacks; it stays indeterminate until the first progress
     * value arrives.
     */
    ProgressDialog progressDialog;
    private AdView adView;
    private InterstitialAd interstitialAd;

    void openMain4Activity() {
        Intent intent = new Intent(this, Main4Activity.class);
        startActivity(intent);
        finish();
    }

    void openErrorActivity() {
        Intent intent = new Intent(this, ErrorActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.app_load_two) + "...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user can't dismiss it while the download runs.
        progressDialog.setCancelable(false);

        // Создание adView.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));


        adView = findViewById(R.id.adView);
        adView.loadAd(MainActivity.adRequest);
        // Создание межстраничного объявления
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));

        interstitialAd.loadAd(MainActivity.adRequest);
        // Closing the interstitial is how the success path moves on to Main4Activity.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openMain4Activity();
            }
        });
        // The task keeps this activity as its Context for the power service and for toasts.
        MapDownloadTask task = new MapDownloadTask(this);
        task.execute(new String[]{"http://" + MainActivity.serverAddress + "/" + MainActivity.mapFolder + "/map.zip"});
    }


    /**
     * Result contract: null means the stream was read to its end and written, while a String
     * describes the failure, either the HTTP status or the exception text.
     */
    private class MapDownloadTask extends AsyncTask {
        private Context context;
        private PowerManager.WakeLock wakeLock;

        public MapDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execute receives a String[] directly.
            return downloadMap((String[]) objects);
        }

        protected String downloadMap(String... args) {
            String urlAddres = args[0];
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlAddres);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Проверяем ответ сервера
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // Читаем размер файла
                int fileLength = connection.getContentLength();

                // Читаем данные файла
                input = connection.getInputStream();
                // Replaces any earlier map.zip at this path; the folder it writes into is the one
                // Main2Activity creates.
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds/map.zip");

                byte data[] = new byte[4096];
                // total is a long so that total * 100 can't overflow an int on files over about 21
                // MB; for example, 2048000 of 8192000 bytes gives 25.
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Отмена при событии из cancel
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    // Прогресс (read in percents) в UI
                    if (fileLength > 0) {
                        publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Failures while closing are ignored, so they never change the value already
                // returned.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                // The disconnect runs on every path, including the early return for an HTTP
                // status.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reaching this point means the loop hit the end of the stream, so null signals
            // success.
            return null;
        }

        // Начало загрузки.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Не даём устройству уснуть во время загрузки
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running even if the screen turns off; its tag is
            // the task's class name.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    MapDownloadTask.class.getName());
            wakeLock.acquire();

            // Runs on the UI thread before doInBackground, so the dialog is showing before any
            // progress arrives.
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
            updateProgress((Integer[]) objects);
        }

        /**
         * The first update switches the dialog to a determinate bar from 0 to 100; progress[0] is
         * the single percentage that was published.
         */
        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        // Окончание загрузки.
        @Override
        protected void onPostExecute(Object result) {
            onDownloadFinished((String) result);
        }

        protected void onDownloadFinished(String result) {
            // The lock acquired in onPreExecute is released on both outcomes.
            wakeLock.release();
            progressDialog.dismiss();
            if (result != null) {
                // The message is the string from downloadMap with "Error: " in front of it.
                Toast.makeText(context, "Error: " + result, Toast.LENGTH_LONG).show();
                openErrorActivity();
            } else {
                Toast.makeText(context, getString(R.string.app2_load3_two), Toast.LENGTH_SHORT).show();
                // If the ad is not ready, the screen moves on at once; otherwise onAdClosed opens
                // Main4Activity.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else {
                    openMain4Activity();
                }
            }
        }
    }

}
