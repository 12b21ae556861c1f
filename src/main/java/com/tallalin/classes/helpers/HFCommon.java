/*
 * Static helpers shared across the app, holding no state except the loader flag: random ids, MD5
 * hex digests, avatar loading, a loading overlay, compact money labels and a connectivity check.
 * Avatar helpers fall back to the bundled guest image when the address is null. The Picasso-based
 * ones load asynchronously, while getBitmapFromURL blocks on the network. showLoader and
 * hideLoader flip mIsLoaderShow, which other code can poll.
 */
package com.tallalin.classes.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallalin.high5poker.uiHelpers.RoundedImageView;
import com.beltarel.high5poker.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HFCommon  {

    /**
     * Set by showLoader and cleared by hideLoader even when the target view is not found, so it
     * tracks calls rather than what is on screen.
     */
    public static boolean mIsLoaderShow = false;
    /**
     * Adds one random value from 1 to Integer.MAX_VALUE / 2 to a second drawn from about
     * Integer.MAX_VALUE / 2 upward, and returns the absolute value of their int sum.
     */
    public static int GUIDNumber() {
        int low = 1;
        int high = Integer.MAX_VALUE / 2;

        int r1 = (int)(Math.random() * (high - low + 1) + low);

        low = high;
        high = Integer.MAX_VALUE;

        int r2 = (int)(Math.random() * high + low);

        return Math.abs(r1 + r2);
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // Masking with 0xFF turns a signed byte such as -1 into 255 before it is written as
            // hex.
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the platform has no MD5 implementation.
        return "";
    }

    public static String fbImageUrl(String uid ){
        return String.format("https://graph.facebook.com/%s/picture?type=large",uid);
    }
    /**
     * A null address decodes the bundled guest avatar; any other address is downloaded
     * synchronously through getBitmapFromURL, giving null when that fails.
     */
    public static Bitmap getUserImageBitmap(String imageAdress, Context context){
        Bitmap bitmap;
        if (imageAdress == null){
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lobby_guest_avatar);
        }else{
            bitmap = getBitmapFromURL(imageAdress);
        }

        return bitmap;
    }

    /**
     * Picasso fetches and sets the image asynchronously, so this returns before the view changes.
     */
    public static void setImageUser(String imageAdress, Context context, ImageView imageViewLoadInto){
        if (imageAdress == null){
            Picasso.with(context)
                    .load(R.drawable.lobby_guest_avatar)
                    .into(imageViewLoadInto);
        }else{
            Picasso.with(context)
                    .load(imageAdress)
                    .into(imageViewLoadInto);
        }
    }

    public static void setImageUserRoundedCorners(String imageAdress, Context context, ImageView imageViewLoadInto, int pixels){
        // The same rounding transformation, set to the given pixel radius, is applied to the guest
        // avatar and to remote images.
        RoundedImageView imageViewRounded =  new RoundedImageView();
        imageViewRounded.setPixels(pixels);

        if (imageAdress == null){
            Picasso.with(context)
                    .load(R.drawable.lobby_guest_avatar)
                    .transform(imageViewRounded)
                    .into(imageViewLoadInto);
        }else{
            Picasso.with(context)
                    .load(imageAdress)
                    .transform(imageViewRounded)
                    .into(imageViewLoadInto);
        }
    }

    /**
     * Blocks until the whole image is read, so it must not run on the main thread, where Android
     * forbids network access. Returns null on an I/O error; BitmapFactory also yields null for
     * data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream and releases the connection.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * When the panel has to be inflated, context must be an Activity. If viewID is not inside
     * viewGroup, only the flag changes. A panel already present with id loading_panel_container is
     * reused instead of being inflated again.
     */
    public  static void showLoader(Context context,final int viewID, ViewGroup viewGroup){
        mIsLoaderShow = true;
        View viewOriginalPart = viewGroup.findViewById(viewID);
        if (viewOriginalPart != null) {
            View loadingPanel = viewGroup.findViewById(R.id.loading_panel_container);
            if (loadingPanel == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                loadingPanel = inflater.inflate(R.layout.loading_panel,viewGroup);
            }
            // The listener returns false, so it never consumes a touch itself.
            loadingPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }

            });

            loadingPanel.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Hides the panel, then shows the target view again and makes it not clickable; if either view
     * is missing, only the flag changes.
     */
    public  static void hideLoader(Context context,final int viewID, ViewGroup viewGroup){
        mIsLoaderShow = false;
        View viewHidePart = viewGroup.findViewById(viewID);
        if (viewHidePart != null) {
            View loadingPanel = viewGroup.findViewById(R.id.loading_panel_container);
            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.GONE);
                loadingPanel.setClickable(false);
                viewHidePart.setVisibility(View.VISIBLE);
                viewHidePart.setClickable(false);
            }
        }
    }

    /**
     * Divides by 1000 once per suffix until the value falls below 1000, then formats it and strips
     * a trailing zero decimal. 1500 becomes 1.5, giving "1.5K"; 2500000 passes 2500 and stops at
     * 2.5, giving "2.5M"; 1000 formats as "1.0" and ends as "1K". Values below 1000, negatives
     * included, come back as plain digits. A value still 1000 or more after "T" leaves the result
     * null.
     */
    public static String stringMoneyToFormattedStringTypes(long moneyInt) {
        double moneyDouble = moneyInt;
        String strFormatted = null;
        String[] typesStr = new String[] { "K", "M", "B", "T" };

        if (moneyInt >= 1000) {
            for (int i = 0; i < typesStr.length; i++) {
                String type = typesStr[i];
                moneyDouble = moneyDouble / 1000;
                if (moneyDouble < 1000) {
                    String pattern;
                    // True only for whole hundreds such as 100.0. Other whole values such as 2.0
                    // print as "2.0" and lose the ".0" (",0" in a comma locale) below.
                    if  (moneyDouble%100 == 0) {
                        pattern = "%.0f";
                    }else{
                        pattern = "%.1f";
                    }
                    String formatted = String.format(pattern, moneyDouble);
                    Integer len = formatted.length();

                    if (formatted.endsWith(".00")){
                        formatted = formatted.substring(0, len - 3);
                    }else if (formatted.endsWith(".0") || formatted.endsWith(",0")){
                        formatted = formatted.substring(0, len - 2);
                    }

                    strFormatted = formatted.concat(type);
                    break;
                }
            }
        } else {
            strFormatted =  Long.toString(moneyInt);
        }
        return strFormatted;
    }

    /**
     * A network that is still connecting counts as online; no active network means offline.
     * Reading network state needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
