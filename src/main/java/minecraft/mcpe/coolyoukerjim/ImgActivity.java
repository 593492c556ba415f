/*
 * Preview screen that copies the string resources job1 and job2 into MainActivity's static
 * mapFolder and serverAddress fields on creation. If a network is present, it then starts three
 * background loads of PNG previews from that host. Each ImageLoadTask downloads one image off the
 * UI thread, puts it into its ImageView, and swaps the placeholder layout LinearLayout3 for
 * LinearLayout2. The start button checks connectivity again before opening MainActivity. The
 * static fields set here are the ones Main3Activity later reads to build its download URL.
 */
package minecraft.mcpe.coolyoukerjim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import vewyfly.minecraft.mcpe.fortnitemap.R;

public class ImgActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used by the image tasks to show a toast from the UI thread.
     */
    Context context;

    // Проверяем, подключено ли устройство к интернету
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null) && ni.isConnectedOrConnecting();
    }
    /**
     * Rechecks connectivity when clicked, because the state may have changed since onCreate; when
     * offline it only shows the start2_two toast and stays on this screen.
     */
    public void StartButt(View view) {
        if(!isNetworkAvailable(ImgActivity.this)) {
            Toast.makeText(this, getString(R.string.start2_two), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img);

        // Both fields must be set before any URL is built below, and before Main3Activity runs,
        // since it reads them to build the map.zip address.
        MainActivity.mapFolder = getString(R.string.job1);
        MainActivity.serverAddress = getString(R.string.job2);
        context = this;
        // When offline no load is started, so the placeholder layout stays visible.
        if(!isNetworkAvailable(ImgActivity.this)) {
            Toast.makeText(this, getString(R.string.start2_two), Toast.LENGTH_LONG).show();
        } else {
            ImageView posterImageView = findViewById(R.id.imageView2);
            new ImageLoadTask(posterImageView).execute(new String[]{"http://" + MainActivity.serverAddress + "/" + MainActivity.mapFolder + "/1024.png"});

            ImageView posterImageView2 = findViewById(R.id.imageView4);
            new ImageLoadTask(posterImageView2).execute(new String[]{"http://" + MainActivity.serverAddress + "/" + MainActivity.mapFolder + "/0.png"});

            ImageView posterImageView3 = findViewById(R.id.imageView5);
            new ImageLoadTask(posterImageView3).execute(new String[]{"http://" + MainActivity.serverAddress + "/" + MainActivity.mapFolder + "/1.png"});
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and returns a Bitmap or null, and
     * onPostExecute receives that result on the UI thread.
     */
    private class ImageLoadTask extends AsyncTask {
        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execute is always given a String[] here, and that array
            // arrives as the varargs array itself.
            return loadBitmap((String[]) objects);
        }

        protected Bitmap loadBitmap(String... args) {
            String url = args[0];
            Bitmap bitmap = null;
            try {
                // Any failure here (a malformed URL or I/O) goes to the catch and leaves bitmap
                // null; BitmapFactory.decodeStream also returns null for data it can't decode, and
                // in that case no toast appears.
                URL aURL = new URL(url);
                InputStream is = aURL.openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    // The finally block closes the stream even when decoding throws.
                    is.close();
                }
            } catch (Exception ex) {
                // Toast можно показать только из UI-потока
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.start2_two), Toast.LENGTH_LONG).show();
                    }
                });
                ex.printStackTrace();
            }
            return bitmap;

        }

        /**
         * Runs on the UI thread through onPostExecute. Each of the three tasks repeats the layout
         * swap, so the first image to finish reveals LinearLayout2. A null bitmap still swaps the
         * layouts and leaves that ImageView empty.
         */
        protected void showBitmap(Bitmap bitmap) {
            this.imageView.setImageBitmap(bitmap);
            LinearLayout linLayout = findViewById(R.id.LinearLayout3);
            linLayout.setVisibility(View.GONE);
            LinearLayout linLayout2 = findViewById(R.id.LinearLayout2);
            linLayout2.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showBitmap((Bitmap) bitmap);
        }
    }
}
