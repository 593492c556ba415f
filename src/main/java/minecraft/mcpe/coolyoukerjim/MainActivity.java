/*
 * Entry screen that settles ad consent before showing anything. onCreate asks the consent library
 * for the user's status. If the user is in the EEA or the location is unknown, it loads and shows
 * a consent form; otherwise it builds a default request. If the status update fails, it builds a
 * non-personalized request. Each path stores the request in the static adRequest and then calls
 * loadMainUi, which sets the layout, starts the image animation and loads the banner and
 * interstitial. After ten ticks, the animation shows the interstitial if one has loaded and
 * otherwise moves on to Main2Activity; closing the interstitial also goes there.
 */
package minecraft.mcpe.coolyoukerjim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import vewyfly.minecraft.mcpe.fortnitemap.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Read by loadMainUi and the later screens for their ads. It is assigned on every consent path
     * before loadMainUi runs.
     */
    public static AdRequest adRequest;
    public static String serverAddress;
    public static String mapFolder;

    private Timer timer;
    TextView textView;
    ImageView imageView;

    Integer frame = 1;
    Integer tick = 1;

    ConsentForm consentForm;

    String dots = ".....";

    private ImageAnimationTask animationTask;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    public void showConsentForm() {
        URL privacyUrl = null;

        try {

            // A malformed URL is only logged and leaves privacyUrl null, and that null is then
            // passed to the builder.
            privacyUrl = new URL("http://203.0.113.10/"+ getPackageName() +".html");

        } catch (MalformedURLException e) {

            e.printStackTrace();

        }

        this.consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {

                        // The form is shown only after it finishes loading, which load() at the
                        // end of showConsentForm starts.
                        MainActivity.this.consentForm.show();

                    }

                    @Override
                    public void onConsentFormOpened() {



                    }

                    @Override
                    public void onConsentFormError(String s) {



                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        AdRequest.Builder builder = new AdRequest.Builder();

                        // Only NON_PERSONALIZED adds the npa=1 extra; a PERSONALIZED or UNKNOWN
                        // status produces a default request.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {

                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

                        }


                        // Assigned before loadMainUi so that its banner and interstitial load with
                        // this request.
                        MainActivity.adRequest = builder.build();
                        loadMainUi();

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();

    }

    /**
     * Reached from three consent paths. The banner and interstitial here use the shared adRequest
     * that the path set.
     */
    protected void loadMainUi(){

	// The layout is set only here, so until consent is settled the activity has no content view.
	setContentView(R.layout.activity_main);

	textView = this.findViewById(R.id.TextView1);
	imageView = this.findViewById(R.id.ImageView1);

	timer = new Timer();
	animationTask = new ImageAnimationTask();
	// The first update comes after 600 ms and then every 1200 ms, until the task cancels the timer
	// itself.
	timer.schedule(animationTask, 600, 1200);

	//START BANNER AD

	AdView bannerAd = new AdView(this);
	bannerAd.setAdSize(AdSize.BANNER);
	bannerAd.setAdUnitId(getString(R.string.admob_banner));

	this.bannerAd = this.findViewById(R.id.adView);
	this.bannerAd.loadAd(adRequest);

	//END BANNER AD

	//START INTERSTITIAL

	this.interstitialAd = new InterstitialAd(this);
	this.interstitialAd.setAdUnitId(getString(R.string.admob_inter));
	this.interstitialAd.loadAd(adRequest);

	this.interstitialAd.setAdListener(new AdListener() {
		public void onAdClosed() {
		openMain2Activity();

	      }
	});

	//END INTERSTITIAL

    }

    void openMain2Activity(){
	Intent intent = new Intent(MainActivity.this, Main2Activity.class);
	startActivity(intent);
	finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	ConsentInformation consentInformation = ConsentInformation.getInstance(this);
	String[] publisherIds = {"pub-0000000000000000"};
	consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
	    @Override
	    public void onConsentInfoUpdated(ConsentStatus consentStatus) {

		ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);

		// Only this branch waits on user input; the other two paths build a request and continue
		// at once.
		if (consentInformation.isRequestLocationInEeaOrUnknown()) {

		    showConsentForm();

		} else {

		    adRequest = new AdRequest.Builder().build();

		    loadMainUi();

		}
	    }

	    @Override
	    public void onFailedToUpdateConsentInfo(String errorDescription) {

		    Bundle extras = new Bundle();
		    // With no consent status available, ads fall back to non-personalized through npa=1.
		    extras.putString("npa", "1");

		    adRequest = new AdRequest.Builder()
		    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
		    .build();

        	    loadMainUi();

	    }
	});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is made only once consent is settled; left earlier, there is none to stop.
        if (timer != null) {
            timer.cancel();
        }
    }

    class ImageAnimationTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // tick counts updates. Starting at 1, it passes 10 on the tenth run, about 600
                    // + 9×1200 = 11400 ms after loadMainUi. frame cycles 2, 3, 4, 1 as in the
                    // loading screen.
                    frame++;
                    tick++;

                    if (frame > 4) {
                        frame = 1;
                    }
                    switch (frame) {
                        case 1:
                        dots = ".";
                        // Each frame pairs a dot count with one of four drawables, so the image
                        // and the text change together.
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

                    textView.setText(getString(R.string.app_load_two) + dots);

                    if (tick > 10) {
                        // Cancelling stops later scheduled runs, so the ad or the navigation below
                        // is triggered by this tick only.
                        timer.cancel();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            openMain2Activity();
                        }
                    }
                }
            });
        }
    }
}
