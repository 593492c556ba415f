/*
 * Final screen: it shows a banner ad built from MainActivity's shared request and wires a button
 * that opens this app's store listing.
 */
package minecraft.mcpe.coolyoukerjim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import vewyfly.minecraft.mcpe.fortnitemap.R;

public class Main5Activity extends AppCompatActivity {

    private AdView bannerAd;
    String packageName;
    Button button;

    void setupMarketButton(){
        button = this.findViewById(R.id.button27);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri
                        .parse("market://details?id="
                                + packageName)));
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main5);

        // Read before setupMarketButton runs, so the click handler already has the package name.
        packageName = getPackageName();

        //START BANNER AD

        AdView bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.admob_banner));

        this.bannerAd = this.findViewById(R.id.adView);
        this.bannerAd.loadAd(MainActivity.adRequest);

        //END BANNER AD

        setupMarketButton();

    }
}
