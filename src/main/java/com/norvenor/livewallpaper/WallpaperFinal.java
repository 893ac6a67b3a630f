/*
 * Activity that previews three parallax layers and hands them to the live wallpaper. The layers
 * come either from bundled assets, when the "path" extra is "first", or from three chained Glide
 * downloads of path+"wallN.png". Tapping the set button saves the bitmaps as PNGs in external
 * storage off the main thread, then writes a random token to the "parallax" preference so
 * WallPaperService decodes them again. After that it opens the system live wallpaper picker,
 * unless this package's wallpaper is already active. An interstitial ad is requested on create and
 * shown as soon as it loads, and sensor listening follows onResume and onPause.
 */
package com.norvenor.livewallpaper;

import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class WallpaperFinal extends AppCompatActivity implements View.OnClickListener {
    ParallaxImageView wall1View,wall2View,wall3View;
    SpinKitView loadingView;
    /**
     * Intent extra. The exact string "first" selects bundled assets. Any other value is used as a
     * prefix to which "wall1.png" and so on are appended, so it must end with its own separator:
     * "base/" gives "base/wall1.png".
     */
    String path;
    /**
     * Filled as each layer loads; the set button does nothing until all three are non-null.
     */
    Bitmap bitmap1,bitmap2,bitmap3;
    RelativeLayout setWallLayout;
    /**
     * Interstitial ad created and requested in onCreate and shown from its onAdLoaded callback.
     */
    InterstitialAd rewardedAd;

    /**
     * For a BitmapDrawable that holds a bitmap, it returns that same bitmap object rather than a
     * copy. Any other drawable is painted into a new ARGB_8888 bitmap at its intrinsic size, and a
     * drawable with no intrinsic size, such as one reporting -1, becomes a 1x1 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds are stretched to the whole bitmap so the drawable fills it rather than
        // painting at its default bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Creates the folder on first use and returns null only when it is missing and mkdirs fails.
     * The name gains ".png", so "wall1" maps to .../Files/wall1.png, the path WallPaperService
     * decodes.
     */
    private File getImageFile(String imgName) {


        File dir = new File(Environment.getExternalStorageDirectory()+"/Android/data/"
                +getApplicationContext().getPackageName()+"/Files");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        String newImgName = imgName + ".png";
        return new File(dir.getPath() + File.separator
                + newImgName);
    }

    /**
     * A null file is logged and skipped, so a failed save leaves any earlier file with that name
     * in place. Quality 90 has no effect for PNG, which is lossless.
     */
    private void saveBitmap(Bitmap bitmap,String name){

        File theFile = getImageFile(name);


        if (theFile == null) {
            Log.d("error", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(theFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (FileNotFoundException e) {
            Log.d("error", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("error", "Error accessing file: " + e.getMessage());

        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_final);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With no active network, only a non-cancellable dialog appears and the layer and button
        // setup in the else branch is skipped. Retry finishes the activity and starts it again
        // with the same intent.
        if (!hasNetworkConnection()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage("Internet Connection Required")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }else{

        // Checks connectivity a second time. If the network dropped in between, a dialog is shown,
        // but the setup below still runs.
        if (!hasNetworkConnection()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage("Internet Connection Required")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(WallpaperFinal.this, WallpaperFinal.class);
                            finish();
                            startActivity(intent);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        wall1View = findViewById(R.id.wall1);
        wall2View = findViewById(R.id.wall2);
        wall3View = findViewById(R.id.wall3);
        loadingView=findViewById(R.id.loadingg);
        path=getIntent().getStringExtra("path");
        // Starting sensitivities. The Glide branch replaces them once all three layers have
        // arrived, and the asset branch keeps them.
        wall1View.setTiltSensitivity(1.0f);
        wall2View.setTiltSensitivity(2f);
        wall3View.setTiltSensitivity(3f);
        wall1View.setScaledIntensities(true);
        wall2View.setScaledIntensities(true);
        wall3View.setScaledIntensities(true);


        // Asset branch: each layer is decoded on the main thread. A missing asset leaves its
        // bitmap null and is only printed, and the spinner is hidden only once wall3 has loaded.
        if(path.equals("first")){
            AssetManager assetManager = getAssets();
            try {
                InputStream stream1 = assetManager.open("wall1.png");
                bitmap1=BitmapFactory.decodeStream(stream1);
                stream1.close();
                wall1View.setImageBitmap(bitmap1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                InputStream stream2 = assetManager.open("wall2.png");
                bitmap2=BitmapFactory.decodeStream(stream2);
                stream2.close();
                wall2View.setImageBitmap(bitmap2);

            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                InputStream stream3 = assetManager.open("wall3.png");
                bitmap3=BitmapFactory.decodeStream(stream3);
                stream3.close();
                wall3View.setImageBitmap(bitmap3);
                loadingView.setVisibility(View.GONE);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }else {
            // Load the three layers one after another, each once the previous one is ready
            Glide.with(this)
                    .load(path+"wall1.png")
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadingView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // The bitmap is taken before the drawable reaches the view. Returning
                            // false below lets Glide still put the image into wall1View.
                            bitmap1 = toBitmap(resource);

                            Glide.with(WallpaperFinal.this)
                                    .load(path+"wall2.png")
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            loadingView.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            bitmap2 = toBitmap(resource);

                                            Glide.with(WallpaperFinal.this)
                                                    .load(path+"wall3.png")
                                                    .listener(new RequestListener<Drawable>() {
                                                        @Override
                                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                            loadingView.setVisibility(View.GONE);
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            bitmap3 = toBitmap(resource);

                                                            // Equal widths, for example 1440/1440/1440, give
                                                            // sensitivities 1.0/1.25/1.5. Any single difference,
                                                            // for example 1440/1440/2000, gives 1.0/2/3.
                                                            if(bitmap1.getWidth()==bitmap2.getWidth()&&bitmap2.getWidth()==bitmap3.getWidth()){
                                                                wall1View.setTiltSensitivity(1.0f);
                                                                wall2View.setTiltSensitivity(1.25f);
                                                                wall3View.setTiltSensitivity(1.5f);
                                                            }else {
                                                                wall1View.setTiltSensitivity(1.0f);
                                                                wall2View.setTiltSensitivity(2f);
                                                                wall3View.setTiltSensitivity(3f);
                                                            }
                                                            // The spinner is hidden only here, after the last
                                                            // layer, or in one of the failure callbacks.
                                                            loadingView.setVisibility(View.GONE);

                                                            return false;
                                                        }
                                                    })
                                                    .into(wall3View);

                                            return false;
                                        }
                                    })
                                    .into(wall2View);
                            return false;
                        }

                    })
                    .into(wall1View);

        }

            setWallLayout = findViewById(R.id.setwalll);
            setWallLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Saving runs off the main thread. Preference and picker work follow in
                    // onPostExecute. Until all three layers have loaded there is nothing to save.
                    if (bitmap1 != null && bitmap2 != null && bitmap3 != null) {
                        new WallpaperApplyTask().execute();
                    }

                }
            });
        }

        // This runs outside the connectivity branch, so the ad is requested even while the
        // no-network dialog is showing.
        rewardedAd=new InterstitialAd(this);
        rewardedAd.setAdUnitId(getString(R.string.Rewarded_Video));
        AdRequest adRequest=new AdRequest.Builder().build();
        rewardedAd.loadAd(adRequest);

        rewardedAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showRewardedAd();
            }

        });
    }

    private void showRewardedAd(){
        // Shows the ad only if loading finished; this is called from onAdLoaded, so the check
        // normally passes.
        if(rewardedAd.isLoaded()){
            rewardedAd.show();

        }
    }
    private boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True when any network is active, whether or not it reaches the internet.
        return (activeNetwork != null);
    }
    /**
     * Inner AsyncTask: onPreExecute and onPostExecute run on the main thread and doInBackground on
     * a worker. It reads the activity's bitmaps and starts activities through it.
     */
    private class WallpaperApplyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is constructed, that is, on each tap of the set button.
         */
        Dialog progressDialog = new Dialog(WallpaperFinal.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setContentView(R.layout.custom_dilaog_download);
            progressDialog.setTitle("Downloading");
            TextView textp = progressDialog.findViewById(R.id.text);
            textp.setTextColor(getResources().getColor(R.color.black));
            textp.setText("Please Wait ...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        /**
         * Saves in the order wall1, wall2, wall3. Each failure is only logged, so onPostExecute
         * still runs and signals the service even if a file was not written.
         */
        protected Void doInBackground(Void... urls) {
            saveBitmap(bitmap1,"wall1");
            saveBitmap(bitmap2,"wall2");
            saveBitmap(bitmap3,"wall3");
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // A new 18-character token almost always differs from the stored one, so the value
            // changes and WallPaperService's listener fires for "parallax" on each apply.
            SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(WallpaperFinal.this).edit();
            editor.putString("parallax",randomToken());
            editor.apply();

            Intent intent;
            ComponentName componentName;

            // Null means no live wallpaper is set. In that case, or when another package's live
            // wallpaper is active, the system picker opens with WallPaperService preselected. If
            // this package's wallpaper is already live, the preference change alone makes it
            // reload.
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(WallpaperFinal.this).getWallpaperInfo();

            if (wallpaperInfo == null) {

                intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                componentName = new ComponentName(WallpaperFinal.this, WallPaperService.class);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);

                startActivity(intent);

                Toast.makeText(WallpaperFinal.this,"Click Apply",Toast.LENGTH_LONG).show();
            } else {
                String wallpaperPackageName = wallpaperInfo.getPackageName();
                boolean packageOfLiveWallpaper = wallpaperPackageName.equals(getPackageName());

                if (packageOfLiveWallpaper) {

                    Toast.makeText(WallpaperFinal.this,"Wallpaper Apply",Toast.LENGTH_LONG).show();
                } else {
                    Log.e("vvv1", "" + wallpaperInfo.getPackageName());
                    intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    componentName = new ComponentName(WallpaperFinal.this, WallPaperService.class);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);

                    startActivity(intent);

                    Toast.makeText(WallpaperFinal.this,"Click Apply",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Builds 18 characters from a 36-symbol alphabet. nextFloat is below 1, so the index stays in
     * 0..35: 0.999f * 36 = 35.96, which truncates to 35, the final '0'.
     */
    String randomToken(){
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder token = new StringBuilder();
        Random rand = new Random();
        while (token.length() < 18) { // length of the random string.
            int index = (int) (rand.nextFloat() * chars.length());
            token.append(chars.charAt(index));
        }
        return token.toString();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // On the no-network path onCreate never looks the views up, so they are null. Checking
        // wall1View is enough because all three are assigned together.
        if (wall1View == null) {
            return;
        }
        wall1View.unregisterSensorManager();
        wall2View.unregisterSensorManager();
        wall3View.unregisterSensorManager();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wall1View == null) {
            return;
        }
        // Listening starts in onResume, not in onCreate, so the first resume after onCreate is
        // what turns on the sensors.
        wall1View.registerSensorManager();
        wall2View.registerSensorManager();
        wall3View.registerSensorManager();

    }
}
