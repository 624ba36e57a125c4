/*
 * Builds and fills the player card shown when this orb opens. open inflates the card stub,
 * loadCard places the card and its arrow beside the tapped ball and starts their slide-in, and
 * loadPlayerData then writes the user name, memory and storage usage bars, phone number and stored
 * weather into it. The weather object is restored from stored state on each open before
 * loadPlayerData reads it. Shortcut sizing runs once per instance, guarded by shortcutsLoaded,
 * because it scales margins in place and a second pass would shrink them again.
 */
package com.dalmefen.saolauncher.orb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.User;
import com.dalmefen.saolauncher.orb.app.AppIcon;
import com.dalmefen.saolauncher.orb.player.PhoneNumber;
import com.dalmefen.saolauncher.util.UIUtil;
import com.dalmefen.service.weather.AwarenessWeather;
import com.dalmefen.service.weather.AwarenessWeatherService;
import com.dalmefen.service.weather.PermissionUtils;
import com.dalmefen.service.weather.Weather;

import java.text.DecimalFormat;

public class PlayerOrb extends CardOrb {
    public static final String USER_IMAGE = "userimage";
    /**
     * Set after the first shrink pass so that reopening the card does not multiply the shortcut
     * margins and image size by the shrink factor a second time.
     */
    private boolean shortcutsLoaded = false;
    /**
     * Recreated and restored on every open; loadPlayerData reads it, so it must be assigned first.
     */
    private Weather mWeather;

    /**
     * READ_PHONE_NUMBERS exists only from Android O, so older versions get an empty array.
     */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String[] {
                    Manifest.permission.READ_PHONE_NUMBERS,
            };
        } else {
            return new String[] {};
        }
    }

    public PlayerOrb(Context context, OrbListener listener, MainActivity.Side side) {
        super(context, listener, side);
    }

    @Override
    public void open(View view) {
        // The card lives in a view stub that has to be inflated before loadCard can find
        // R.id.player_menu inside mFirstMenu.
        enableStub(mFirstMenu, R.id.player_menu_stub);
        openPlayerOrb(view);
    }

    private void openPlayerOrb(View view) {
        View playerMenu = loadCard(mFirstMenu, view);
        // Must be set before loadPlayerData, which reads its last update time, temperature and
        // condition.
        mWeather = new AwarenessWeather();
        mWeather.restore(getContext());
        loadPlayerData(playerMenu);
    }

    private View loadCard(ViewGroup parent, View view) {
        View cardView = parent.findViewById(R.id.player_menu);
        cardView.setVisibility(View.VISIBLE);
        menuUnselected(cardView);

        //Find views
        View arrow = cardView.findViewById(R.id.arrow);

        //Set arrow location
        int location = getViewYPosition(view);
        // Centres the arrow on the tapped ball: the ball's top, plus half the ball, minus half the
        // arrow. For example, a ball at y=300 with size 80 and an arrow of 40 gives 300+40-20=320.
        location += getBallSize() / 2;
        location -= getArrowSize() / 2;
        arrow.setTranslationY(location);

        //Find card on screen
        View card = cardView.findViewById(R.id.card);
        View top = card.findViewById(R.id.top);
        View bottom = card.findViewById(R.id.bottom);

        //Set card on screen location
        UIUtil.measureView(card);
        int cardHeight = card.getHeight();
        int screenHeight = UIUtil.getWindowHeight(getContext());
        // Despite its name, this is the top offset that centres the card vertically; for example,
        // a 1920 screen and a 600 card give 660.
        int halfOfScreen = (screenHeight - cardHeight) / 2;
        // The card follows the arrow but never sits lower than the centred position. It is clamped
        // to 0 when the card is taller than the screen, so its top stays visible.
        int y = location < halfOfScreen ? location : halfOfScreen;
        card.setTranslationY(y < 0 ? 0 : y);

        //If the arrow lies below the card's top, animate it in together with the bottom
        if(location + getArrowSize() > halfOfScreen + top.getHeight()) {
            // The arrow is lifted by the bottom part's height and then slides back down by the
            // same amount in 450 ms, matching the bottom part's animation below, so it ends where
            // it was placed.
            arrow.setTranslationY(arrow.getTranslationY() - bottom.getHeight());
            arrow.animate().translationYBy(bottom.getHeight()).setDuration(450);
        }

        // A stored user image replaces the layout's drawable only when one exists; otherwise the
        // default from the layout stays.
        Drawable userImage = AppIcon.getIcon(getContext(), USER_IMAGE);
        ImageView userImageView = (ImageView) cardView.findViewById(R.id.userimage);
        if (userImage != null) {
            userImageView.setImageDrawable(userImage);
        }

        if (!shortcutsLoaded) {
            shortcutsLoaded = true;
            ViewGroup shortcuts = (ViewGroup) cardView.findViewById(R.id.shortcuts);
            int ballScrollViewWidth = getBallScrollViewWidth();

            //Calculate available space for shortcuts
            int availableSize = UIUtil.getWindowWidth(getContext()) - ballScrollViewWidth - getArrowSize() - getMarginHorz() - getCardPadding()*4;

            //If the shortcuts are too large to fit on the screen, shrink them
            if (availableSize < getShortcutsSize()) {
                // Ratio below 1 applied to every shortcut margin and to the user image; for
                // example, 300 px available against 400 px needed gives 0.75. Float.valueOf forces
                // float division, which integer division would truncate to 0.
                float shrinkSize = (Float.valueOf(availableSize) / getShortcutsSize());
                for (int i = 0; i < shortcuts.getChildCount(); i++) {
                    View icon = shortcuts.getChildAt(i);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                    // The compound assignment casts back to int, so scaled margins are truncated.
                    layoutParams.topMargin *= shrinkSize;
                    layoutParams.leftMargin *= shrinkSize;
                    icon.setLayoutParams(layoutParams);
                }

                // Measured first so that the layout params can be overwritten with the image's
                // current pixel size before that size is scaled.
                UIUtil.measureView(userImageView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userImageView.getLayoutParams();
                layoutParams.height = userImageView.getHeight();
                layoutParams.height *= shrinkSize;
                layoutParams.width = userImageView.getWidth();
                layoutParams.width *= shrinkSize;
                userImageView.setLayoutParams(layoutParams);
            }
        }

        //Set up card touch listener
        card.setOnTouchListener(getOrbListener());
        // Top is drawn above bottom, so the bottom part appears to slide out from under it.
        top.bringToFront();

        //Set up card animation
        bottom.setTranslationY(-bottom.getHeight());
        bottom.animate().translationYBy(bottom.getHeight()).setDuration(450);

        //Change the side
        if (getSide().equals(MainActivity.Side.Right)) {
            // The arrow background is mirrored for orbs on the right side.
            UIUtil.flipBackground(arrow);
        }

        // The player_menu root that loadPlayerData fills in.
        return cardView;
    }

    private void loadPlayerData(View view) {
        ((TextView) view.findViewById(R.id.name)).setText(User.getName(getContext()));

        ProgressBar ram = (ProgressBar) view.findViewById(R.id.ram_bar);
        // Each lookup returns -1 on failure, and total RAM also returns -1 before Jelly Bean; in
        // either case the RAM row and its label are hidden.
        if (getAvailableRAM(getContext()) != -1 && getTotalRAM(getContext()) != -1) {
            // Used percentage: total 4000 MB with 1000 MB available gives (3000/4000)*100 = 75.
            // The float cast keeps the long division from truncating to 0.
            ram.setProgress((int) (((float)(getTotalRAM(getContext()) - getAvailableRAM(getContext()))/getTotalRAM(getContext()))*100f));
        } else {
            view.findViewById(R.id.ram_label).setVisibility(View.GONE);
            ram.setVisibility(View.GONE);
        }


        ProgressBar sdcard = (ProgressBar) view.findViewById(R.id.sdcard_bar);
        // Storage in use as a percentage, computed from GB doubles; for example, 64 total with 16
        // free gives 75.
        sdcard.setProgress((int) (((getTotalSDCard(getContext()) - getAvailableSDCard(getContext()))/getTotalSDCard(getContext()))*100f));

        TextView phone = (TextView) view.findViewById(R.id.phone);
        phone.setText(PhoneNumber.getPhoneNumber(getContext()));
        // An empty phone number hides both the number and its label.
        if(phone.getText().toString().isEmpty()){
            view.findViewById(R.id.phone_label).setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        }

        View weatherLabel = view.findViewById(R.id.weather_label);
        TextView weather = ((TextView) view.findViewById(R.id.weather));
        // A last update time of 0 is taken as no saved weather, so the weather row is hidden.
        if(mWeather.getLastUpdate() == 0L){
            weatherLabel.setVisibility(View.GONE);
            weather.setVisibility(View.GONE);
        } else {
            // #.# shows at most one decimal place, so 21.46 becomes 21.5 and 20.0 becomes 20.
            DecimalFormat myFormatter = new DecimalFormat("#.#");
            weather.setText(
                    myFormatter.format(SAOSettings.useCelcius(getContext())
                    ? mWeather.getCelsius()
                    : mWeather.getFahrenheit())
                    + "°");
            Drawable icon = Theme.getDrawable(getContext(), getIconRes(mWeather));
            // 20 dp converted to pixels for this screen's density. setCompoundDrawables draws the
            // icon with the bounds it already has, so they are set first.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
            icon.setBounds(0, 0, px, px);
            weather.setCompoundDrawables(icon, null, null, null);
            weatherLabel.setVisibility(View.VISIBLE);
            weather.setVisibility(View.VISIBLE);
        }
        // The background weather job is scheduled only for pro users, only when it is not already
        // scheduled, and only when all four permissions are granted.
        if (SAOSettings.isPro(getContext())
                && !AwarenessWeatherService.isScheduled(getContext())
                && PermissionUtils.hasPermissions(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.INTERNET,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED
        )) {
            AwarenessWeatherService.schedule(getContext());
        }
    }

    /**
     * Maps each weather condition to its themed drawable; any condition not listed yields 0.
     */
    private static int getIconRes(Weather weather) {
        switch (weather.getCondition()) {
            case RAIN:
                return R.drawable.weather_rain;
            case SNOW:
                return R.drawable.weather_snowing;
            case CLOUDY:
                return R.drawable.weather_cloudy;
            case SUNNY:
                return R.drawable.weather_sunny;
        }
        return 0;
    }

    @SuppressLint("NewApi")
    private String getRAM(Context context) {
        // Formats as "available / total MB".
        return getAvailableRAM(context) + " / "
                + getTotalRAM(context) + " MB";
    }

    @SuppressLint("NewApi")
    private long getAvailableRAM(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Bytes to MB, since 1048576 is 1024*1024.
            return memoryInfo.availMem / 1048576L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 tells callers the lookup failed.
        return -1l;
    }

    @SuppressLint("NewApi")
    private long getTotalRAM(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is read only from Jelly Bean on; earlier versions fall through to -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return memoryInfo.totalMem / 1048576L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1l;
    }

    @SuppressLint("NewApi")
    private double getAvailableSDCard(Context context) {
        long sdAvailSize;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Before Jelly Bean MR2 only the int getters are used, and each is widened to long
            // before multiplying so the byte count cannot overflow int.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sdAvailSize = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
            } else {
                sdAvailSize = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            }
            // Bytes to GB as a double, so fractions are kept.
            return (double) sdAvailSize / (double) (1024 * 1024 * 1024);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // -1 when StatFs rejects the path.
            return -1d;
        }
    }

    @SuppressLint("NewApi")
    private double getTotalSDCard(Context context) {
        long sdTotalSize;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Same widening to long as in getAvailableSDCard, here using the total block
                // count.
                sdTotalSize = (long)stat.getBlockSize() * (long)stat.getBlockCount();
            } else {
                sdTotalSize = stat.getBlockSizeLong() * stat.getBlockCountLong();
            }
            return (double) sdTotalSize / (double) (1024 * 1024 * 1024);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // -1 when StatFs rejects the path.
            return -1d;
        }
    }
}
