/*
 * Runs the main screen of a live-wallpaper app. It sets up a toolbar with a side menu of five
 * options, a parallax image decoded from a raw resource, banner and interstitial ads, and a
 * wallpaper list loaded over the network. onCreate builds these in order, then either shows a
 * retry dialog when no network is reported or starts WallpaperLoader. WallpaperLoader fetches a
 * JSON config on a worker thread and stores its total in totalCount. On the main thread it turns
 * that count into the wallpaperUrls list shown in the RecyclerView, and tapping an item opens
 * WallpaperFinal with that URL.
 */
package com.norvenor.livewallpaper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sidemenu.core.SideMenu;
import com.sidemenu.core.SideMenuBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvenor.livewallpaper.a.IconTextOption;
import com.norvenor.livewallpaper.a.OptionItem;
import com.norvenor.livewallpaper.a.OptionsAdapter;
import com.norvenor.livewallpaper.b.WallpaperAdapter;
import com.norvenor.livewallpaper.b.WallpaperTouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity implements View.OnClickListener, OptionsAdapter.OnOptionSelectedListener {

    /**
     * Count read from the remote config as text. fetchConfig writes it on the worker thread and
     * showWallpapers reads it later. It stays null when no config entry was parsed.
     */
    String totalCount;
    ArrayList<String> wallpaperUrls;
    RecyclerView recyclerView;
    /**
     * Root for the config file and for every wallpaper folder URL. A system property of that name
     * replaces the built-in default. The value must end with a slash, because file and folder
     * names are appended to it directly.
     */
    String baseUrl = System.getProperty("wallpaper.baseUrl", "https://wallpaper-host.example/wallpaper3dparallax/");
    AdView adView;
    InterstitialAd interstitialAd;
    private InputStream rawStream;
    private Bitmap bitmap;
    /**
     * Assigned in onCreate. onResume and onPause register and unregister its sensor listener
     * through it, so both rely on onCreate having run.
     */
    private ParallaxImageView parallaxView;
    private String[] titles;
    private Drawable[] icons;
    private SideMenu drawerHelper;

    /**
     * Applies the color to the given drawable in place with SRC_ATOP, so opaque pixels take the
     * color while transparency is kept, and returns that same object. The context is not used. A
     * null drawable throws.
     */
    public static Drawable tintDrawable(final Context context, final int color, final Drawable drawable) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
    /**
     * Builds menu entry i from the parallel icons and titles arrays, so loadIcons and loadTitles
     * must run first and i must be a valid index in both. The accent color marks the selected
     * state; the secondary and primary text colors mark the unselected one.
     */
    private OptionItem createItem(int i) {
        return new IconTextOption(icons[i], titles[i])
                .setUnselectedTint(resolveColor(R.color.textColorSecondary))
                .setUnselectedTextColor(resolveColor(R.color.textColorPrimary))
                .setSelectedTint(resolveColor(R.color.colorAccent))
                .setSelectedTextColor(resolveColor(R.color.colorAccent));
    }

    private int resolveColor(int id) {
        return ContextCompat.getColor(this, id);
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Returns true as soon as the system reports an active network. A null result, meaning no
     * active network, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    private String[] loadTitles() {
        return getResources().getStringArray(R.array.ld_activityScreenTitles);
    }

    /**
     * Resolves each resource id in the icon array to a drawable. An entry with id 0 leaves a null
     * slot, so indexes still line up with the titles array. The TypedArray is recycled before
     * returning and must not be used afterwards.
     */
    private Drawable[] loadIcons() {
        final TypedArray typedArray = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        final Drawable[] icons = new Drawable[typedArray.length()];

        int cachedIconResId;
        for (int i = 0; i < typedArray.length(); i++) {
            cachedIconResId = typedArray.getResourceId(i, 0);
            if (cachedIconResId != 0) {
                icons[i] = ContextCompat.getDrawable(this, cachedIconResId);
            }
        }

        typedArray.recycle();
        return icons;
    }

    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made. Otherwise the request uses code 1, which onRequestPermissionsResult matches.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(Main.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //Toast for the user - explain why we need this permission
            Toast.makeText(this,
                    "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Request the permission
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }


    /**
     * Positions follow the order of the items built in onCreate. 0 only closes the menu; 1 opens
     * the store listing of this package; 2 shares a store link as plain text; 3 opens a publisher
     * search in a new task without closing the menu; 4 finishes the activity. Any other position
     * does nothing.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onOptionSelected(int position) {
        Intent intent;
        switch (position) {
            case 0:
                drawerHelper.closeMenu();
                break;

            case 1:
                drawerHelper.closeMenu();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;

            case 2:
                drawerHelper.closeMenu();
                intent = new Intent(); intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, " https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.setType("text/plain");
                startActivity(intent);
                break;

            case 3:
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example+Publisher"));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;

            case 4:
                finish();
                break;
        }
    }

    /**
     * An open side menu takes the back press and closes. Only when the menu is closed does the
     * activity handle back normally.
     */
    @Override
    public void onBackPressed() {
        // Handle the back press :)
        if (drawerHelper.isMenuOpened()) {
            drawerHelper.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * The drawer helper is built before the option list, because selecting an option closes it.
     * Icons and titles are loaded before createItem reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        drawerHelper = new SideMenuBuilder(this)
                .withToolbar(toolbar)
                .withMenuOpened(false)
                .withMenuLocked(false)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.menu_left_drawer)
                .build();
        icons = loadIcons();
        titles = loadTitles();

        final List<OptionItem> items = Arrays.asList(
                createItem(0).setSelected(true),
                createItem(1),
                createItem(2),
                createItem(3),
                createItem(4)
        );
        final OptionsAdapter adapter = new OptionsAdapter(items);

        adapter.setListener(this);

        final RecyclerView list = findViewById(R.id.list);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.selectItem(0);

        parallaxView = findViewById(R.id.test);

        // The raw image is decoded synchronously on the main thread, and the stream is closed
        // right after. A close failure is only printed, since the bitmap is already decoded.
        rawStream = getApplicationContext().getResources().openRawResource(R.raw.large);
        bitmap = BitmapFactory.decodeStream(rawStream);
        try {
            rawStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        parallaxView.setImageBitmap(bitmap);
        parallaxView.setParallaxIntensity(1.1f);


        // With no active network, a non-cancelable dialog offers only Retry, which finishes this
        // activity and restarts it with its own intent so the check runs again. With a network,
        // WallpaperLoader starts fetching the list.
        if(!isNetworkAvailable()){

            AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            builder.setMessage("Internet Connection Required").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = Main.this.getIntent();
                    Main.this.finish();
                    Main.this.startActivity(intent);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else             if(isNetworkAvailable()) {
            new WallpaperLoader().execute();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            builder.setMessage("Internet Connection Required").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Main.this, Main.class);
                    Main.this.finish();
                    Main.this.startActivity(intent);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // getNavigationIcon must return a drawable at this point, because tintDrawable calls into
        // it directly.
        toolbar.setNavigationIcon(tintDrawable(this, getResources().getColor(R.color.white), toolbar.getNavigationIcon()));


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner is made visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Interstitial));

        AdRequest adRequestFULL = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestFULL);
        // The listener is attached after loadAd is called. It shows the interstitial as soon as
        // loading finishes, with no user action needed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });


    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Undoes what onResume sets up: the banner is paused and the parallax view stops listening to
     * sensors.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        parallaxView.unregisterSensorManager();
    }

    /**
     * Request code 1 comes from requestStoragePermission, and the result is only logged. An empty
     * grantResults, as when the request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String value = "Permission Granted, Now you can use local drive .";
                    Log.e("value", value);

                } else {
                    String value = "Permission Denied, You cannot use local drive .";
                    Log.e("value", value);
                }
                break;
        }
    }

    /**
     * On API 23 and up, the storage permission is checked on every resume. While it is missing, it
     * is requested again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        parallaxView.registerSensorManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission()) {
                requestStoragePermission();
            }
        }
    }


    /**
     * Loads the wallpaper list in three phases. onPreExecute shows a blocking progress dialog,
     * doInBackground fetches and parses the config off the main thread, and onPostExecute builds
     * the list and dismisses the dialog.
     */
    private class WallpaperLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Created with the activity as its context. Both paths through showWallpapers dismiss it.
         */
        final Dialog dialog = new Dialog(Main.this);

        /**
         * Expects a top-level object whose wallpaper array holds objects with a string total; with
         * several elements, the last one's total wins. An empty array returns without finishing
         * and leaves totalCount null. A null response or a JSON error falls through to finishing
         * the activity.
         */
        protected Void fetchConfig(Void... params) {
            UrlFetcher urlFetcher = new UrlFetcher();
            String jsonResponse = urlFetcher.fetch(baseUrl + "wallpaper.json");

            try {
                if (jsonResponse != null) {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    JSONArray jsonArray = jsonObject.getJSONArray("wallpaper");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject config = jsonArray.getJSONObject(i);
                        totalCount = config.getString("total");


                    }
                    return null;
                }
            } catch (JSONException je) {
                // Falls through: a missing or broken config closes the activity
            }
            Main.this.finish();
            return null;
        }

        /**
         * A null totalCount only dismisses the dialog. A non-numeric total makes parseInt throw on
         * the main thread.
         */
        protected void showWallpapers(Void aVoid) {
            super.onPostExecute(aVoid);

            if (totalCount == null) {
                dialog.dismiss();
                return;
            }

            wallpaperUrls = new ArrayList<>();

            int count = Integer.parseInt(totalCount);
            int i;
            // The bound is inclusive: a total of "3" yields wall0/ through wall3/ under baseUrl,
            // which is four items.
            for (i = 0; i <= count; i++) {
                wallpaperUrls.add(baseUrl + "wall" + i + "/");
            }


            recyclerView = findViewById(R.id.listr);
            WallpaperAdapter adapter = new WallpaperAdapter(Main.this, wallpaperUrls);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(Main.this,
                    LinearLayoutManager.VERTICAL, false);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Each click maps the tapped position back into wallpaperUrls, the same list the
            // adapter was given, and passes that URL to WallpaperFinal under the path extra.
            recyclerView.addOnItemTouchListener(new WallpaperTouchListener(Main.this, new WallpaperTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(Main.this, WallpaperFinal.class);
                    intent.putExtra("path", wallpaperUrls.get(position));
                    startActivity(intent);
                }
            }));
            dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchConfig(params);
        }

        @Override
        protected void onPostExecute(Void avoid) {
            showWallpapers(avoid);
        }

        /**
         * Runs on the main thread before the fetch. The dialog cannot be cancelled, so the screen
         * stays blocked until showWallpapers dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setContentView(R.layout.custom_dilaog_download);
            dialog.setTitle("Downloading");
            TextView text = dialog.findViewById(R.id.text);
            text.setTextColor(getResources().getColor(R.color.black));
            text.setText("Please Wait ...");
            dialog.setCancelable(false);
            dialog.show();
        }
    }


}
