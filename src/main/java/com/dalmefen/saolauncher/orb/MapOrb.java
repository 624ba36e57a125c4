/*
 * Shows a map card for the orb: on open it reveals the card, hosts a Google map fragment that
 * follows the device location, lets pro users search a destination, and draws the returned route
 * with a sliding second menu of turns. mLocation is set from the last known GPS fix or from each
 * location-change callback, and searching, recentering and routing all do nothing while it is
 * null. drawDirections is the one place that renders or clears the route and swaps the search and
 * cancel buttons; it depends on mSearch, mCancel and mLayout2, so open must run first, and the
 * mMaps null check makes earlier calls return early. The route is held in a static field, so a
 * route found earlier is drawn again the next time the card opens.
 */
package com.dalmefen.saolauncher.orb;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.adapter.DirectionsAdapter;
import com.dalmefen.saolauncher.adapter.PlacesAdapter;
import com.dalmefen.saolauncher.fragment.GoogleMapFragment;
import com.dalmefen.saolauncher.task.DirectionsTask;
import com.dalmefen.saolauncher.task.GeocoderTask;
import com.dalmefen.saolauncher.task.PlacesTask;
import com.dalmefen.saolauncher.util.AnimationListener;
import com.dalmefen.saolauncher.util.UIUtil;
import com.dalmefen.saolauncher.view.SAOListView;
import com.dalmefen.view.floating.LimitedQueue;

import java.util.ArrayList;
import java.util.List;

public class MapOrb extends CardOrb {
    private View mSearch, mLayout, mCurrentLocation, mCancel, mLayout2;
    private View mButton;
    /**
     * Static, so all MapOrb instances share it; it is cleared by the cancel button or by a
     * directions result with no points, and drawDirections treats null as no route.
     */
    private static DirectionsTask.Directions mDirections;
    /**
     * Latest known fix; null until the last known GPS location or the first location-change
     * callback supplies one.
     */
    private Location mLocation;
    /**
     * Places lookup for the current search text; each keystroke replaces it, and it is cancelled
     * before a route request starts.
     */
    private PlacesTask mTask;
    private GoogleMapFragment mMaps;
    /**
     * Becomes true once the camera has been centred on a first fix; loadMapCard resets it for each
     * new map fragment so the new map is centred again.
     */
    private boolean mMapLoaded = false;

    public static String[] getPermissions() {
        // getLastKnownLocation and setMyLocationEnabled in this class both rely on the fine
        // location permission.
        return new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };
    }

    public MapOrb(Context context, OrbListener listener, MainActivity.Side side) {
        super(context, listener, side);
    }

    @Override
    public void open(View button) {
        // Kept so openSecondMenu can line the turns menu up with the same button later.
        mButton = button;
        enableStub(mFirstMenu, R.id.map_menu_stub);
        enableStub(mSecondMenu, R.id.map_menu2_stub);
        // The turns menu stays hidden until a route exists; it is assigned here because
        // loadMapCard ends by calling drawDirections, which reads it.
        mLayout2 = mSecondMenu.findViewById(R.id.map_menu2);
        mLayout2.setVisibility(View.GONE);

        loadMapCard(mFirstMenu, mButton);
    }

    @Override
    public void close() {
        FragmentActivity context = (FragmentActivity) getContext();
        // The fragment is looked up by container id rather than through mMaps, so whatever map
        // currently sits in the container is shut down.
        SupportMapFragment fragment = (SupportMapFragment) context.getSupportFragmentManager().findFragmentById(R.id.maps_container);
        if (fragment != null) {
            // The location layer is switched off in the map callback before the fragment is
            // removed, then the card itself closes.
            fragment.getMapAsync(googleMap -> googleMap.setMyLocationEnabled(false));
            context.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        }
        super.close();
    }

    /**
     * Shows the map card in the container and points its arrow at the button.
     */
    private void loadMapCard(ViewGroup container, View button) {
        mLayout = container.findViewById(R.id.map_menu);
        menuUnselected(mLayout);
        mLayout.setVisibility(View.VISIBLE);

        // Position the arrow to aim at the button in the menu
        View arrow = mLayout.findViewById(R.id.arrow);
        // Top of the arrow so that its centre meets the button's centre, e.g. button at y 400,
        // ball 80, arrow 40 gives 400 + 40 - 20 = 420.
        int heightCorrection = getViewYPosition(button) + getBallSize() / 2 - getArrowSize() / 2;
        arrow.setTranslationY(heightCorrection);

        // Set card size
        View layout = mLayout.findViewById(R.id.map_card);
        View paneOne = layout.findViewById(R.id.map_top);
        View paneTwo = layout.findViewById(R.id.map_bottom);

        UIUtil.measureView(layout);
        int layoutHeight = layout.getHeight();
        // The card is centred vertically, then pulled up to the arrow if the arrow is higher, and
        // never placed above 0; e.g. window 1800 and card 600 centre it at 600, and an arrow at
        // 420 moves it to 420.
        int marginedTop = (UIUtil.getWindowHeight(getContext()) - layoutHeight) / 2;
        int cardTop = marginedTop;
        if (heightCorrection < cardTop) cardTop = heightCorrection;
        if (cardTop < 0) cardTop = 0;
        layout.setTranslationY(cardTop);

        // Hide 2nd pane and adjust if necessary
        if (heightCorrection + getArrowSize() > marginedTop + paneOne.getHeight()) {
            arrow.setTranslationY(arrow.getTranslationY() - paneTwo.getHeight());
            arrow.animate().translationYBy(paneTwo.getHeight()).setDuration(450);
        }

        layout.setOnTouchListener(getOrbListener());

        // Keep pane one above pane two
        paneOne.bringToFront();

        // Slide 2nd pane in
        paneTwo.setTranslationY(-paneTwo.getHeight());
        // Pane two starts one full height up, behind pane one, and animates by that same height
        // back to its layout position.
        paneTwo.animate().translationYBy(paneTwo.getHeight()).setDuration(450);

        // Interactions
        mSearch = mLayout.findViewById(R.id.search);
        mCurrentLocation = mLayout.findViewById(R.id.my_location);
        mCancel = mLayout.findViewById(R.id.cancel);

        mSearch.setOnClickListener(v -> {
            // Searching is limited to pro users; anyone else only gets a toast.
            if (SAOSettings.isPro(getContext())) {
                openDirectionsDialog();
            } else {
                Toast.makeText(getContext(), R.string.feature_locked, Toast.LENGTH_LONG).show();
            }
        });

        mCancel.setOnClickListener(v -> {
            // Clearing the shared route and redrawing wipes the map and brings back the search
            // button.
            mDirections = null;
            drawDirections();
        });

        mCurrentLocation.setOnClickListener(view -> {
            if (mLocation == null) return;
            // Recentres at zoom 15 on the last fix; hiding the button also turns following back on
            // in the location listener below.
            CameraUpdate move = CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 15);
            mMaps.getMapAsync(googleMap -> googleMap.animateCamera(move));
            mCurrentLocation.setVisibility(View.GONE);
        });

        // Google Maps implementation
        TextView text = (TextView) mLayout.findViewById(R.id.description);

        androidx.fragment.app.FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        // A new fragment replaces whatever is in the container, and the reset flag makes the first
        // fix centre this new map.
        mMapLoaded = false;
        mMaps = new GoogleMapFragment();
        fragmentManager
                .beginTransaction()
                .replace(R.id.maps_container, mMaps)
                .commit();

        mMaps.getMapAsync(googleMap -> {
            // The callback runs once the map is ready: it sets the description text, turns off the
            // built-in controls and applies the raw style resource.
            text.setText("???");
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);

            // Apply the map theme
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_theme));

            // First try the last known GPS fix; with one, centre on it and draw any stored route,
            // and without one, hide the map until the listener below reports a fix.
            if (!mMapLoaded) {
                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 15));
                    mMapLoaded = true;
                    mSearch.setVisibility(View.VISIBLE);
                    drawDirections();
                } else {
                    // Hide the map until a location is known
                    fragmentManager
                            .beginTransaction()
                            .hide(mMaps)
                            .commit();
                }
            }

            // The location layer supplies the change callbacks; on the first fix the hidden map is
            // shown and centred, later fixes move the camera only while the recentre button is
            // hidden, keeping the current zoom, and every fix starts a geocoder task that writes
            // into the description text.
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationChangeListener(location -> {
                mLocation = location;
                if (!mMapLoaded) {
                    fragmentManager
                            .beginTransaction()
                            .show(mMaps)
                            .commit();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    mMapLoaded = true;
                    mSearch.setVisibility(View.VISIBLE);
                    drawDirections();
                } else if (mCurrentLocation.getVisibility() == View.GONE) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), googleMap.getCameraPosition().zoom));
                }
                new GeocoderTask(getContext(), location, text).execute();
            });
        });
        // Dragging the map shows the recentre button, which also stops the listener from following
        // the user's position.
        mMaps.setOnMapDraggedListener(() -> {
            if (mLocation == null) return;
            mCurrentLocation.setVisibility(View.VISIBLE);
        });

        mLayout.setLayoutParams(mLayout.getLayoutParams());

        // Mirror the arrow when the orb is on the right side
        if (getSide().equals(MainActivity.Side.Right)) {
            // On the right side the arrow background is mirrored to point the other way.
            UIUtil.flipBackground(mLayout.findViewById(R.id.arrow));
        }

        // Draws any route kept from an earlier opening; mMaps is set by now, so the call does not
        // return early.
        drawDirections();
    }

    /**
     * Builds a search dialog in which typing fetches place suggestions; pressing Done or tapping a
     * suggestion starts directions and closes the dialog.
     */
    private void openDirectionsDialog() {
        View dialogLayout = View.inflate(getContext(), R.layout.view_directions_dialog, null);
        final Dialog dialog = new Dialog(getContext(), R.style.DialogBackground);
        dialog.setContentView(dialogLayout);

        dialogLayout.findViewById(R.id.background).setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                // Any touch on the background dismisses the dialog; returning false leaves the
                // event unconsumed.
                return false;
            }
        });

        final PlacesAdapter adapter = new PlacesAdapter(getContext(), new ArrayList<>());
        final ListView suggestions = (ListView) dialogLayout.findViewById(R.id.suggestions);
        suggestions.setAdapter(adapter);

        final EditText searchText = (EditText) dialogLayout.findViewById(R.id.text1);

        // Sends the origin as "lat,lng" and the typed text to whichever mTask is current when it
        // runs, and does nothing until a location exists.
        final Runnable searchTask = () -> {
            if (mLocation == null) return;
                mTask.executeAsync(mLocation.getLatitude() + "," + mLocation.getLongitude(), searchText.getText().toString());
        };
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: a pending run is removed and the old lookup cancelled, then a fresh
                // task whose results refill the suggestions is made and run 10 ms later, so only
                // the latest text is searched.
                searchText.removeCallbacks(searchTask);
                if (mTask != null) mTask.cancel(true);
                mTask = new PlacesTask() {
                    @Override
                    protected void onPostExecute(List<String> results) {
                        adapter.updateAdapter(results);
                    }
                };
                searchText.postDelayed(searchTask, 10);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchText.setOnEditorActionListener((textView, actionCode, keyEvent) -> {
            // Done routes to the text exactly as typed, not to a suggestion.
            if (actionCode == EditorInfo.IME_ACTION_DONE) {
                if (mTask != null) mTask.cancel(true);
                startDirections(searchText.getText().toString());
                dialog.dismiss();
                return true;
            }
            return false;
        });
        searchText.setSingleLine(true);
        suggestions.setOnItemClickListener((adapterView, view, i, l) -> {
            if (mTask != null) mTask.cancel(true);
            startDirections(adapter.getItem(i));
            dialog.dismiss();
        });
        // The keyboard opens when the dialog shows and closes on dismiss, using the edit text's
        // window token.
        dialog.setOnShowListener(dialogInterface -> {
            // Auto-popup keyboard
            searchText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        });
        dialog.setOnDismissListener(dialogInterface -> {
            // Auto-hide keyboard
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        });

        dialog.show();
    }

    /**
     * Asks for a route from "lat,lng" to the place text; a result with no points clears the stored
     * route without redrawing, any other result is stored and drawn.
     */
    private void startDirections(String place) {
        if (mLocation == null) return;
        new DirectionsTask() {
            @Override
            protected void onPostExecute(Directions directions) {
                if (directions.getPoints().size() == 0) {
                    mDirections = null;
                } else {
                    mDirections = directions;
                    drawDirections();
                }
            }
        }.executeAsync(mLocation.getLatitude() + "," + mLocation.getLongitude(), place);
    }

    private void drawDirections() {
        // Nothing is drawn before loadMapCard has created the map fragment.
        if (mMaps == null) return;
        if (mDirections == null) {
            // Clear the path
            mMaps.getMapAsync(GoogleMap::clear);
            mSearch.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.GONE);
            mLayout2.setVisibility(View.GONE);
        } else {
            mSearch.setVisibility(View.GONE);
            mCancel.setVisibility(View.VISIBLE);

            // Create a route on the map
            PolylineOptions options1 = new PolylineOptions()
                    .width(15)
                    .color(Color.parseColor("#f6c41b"))
                    .geodesic(true);
            PolylineOptions options2 = new PolylineOptions()
                    .width(11)
                    .color(Color.parseColor("#fbd23a"))
                    .geodesic(true);
            for (LatLng point : mDirections.getPoints()) {
                options1.add(point);
                options2.add(point);
            }
            mMaps.getMapAsync(googleMap -> {
                // The map is cleared before adding, so an old route or marker never stays, and the
                // marker sits on the last route point, titled with the destination.
                googleMap.clear();
                googleMap.addPolyline(options1);
                googleMap.addPolyline(options2);

                googleMap.addMarker(new MarkerOptions()
                        .position(mDirections.getPoints().get(mDirections.getPoints().size() - 1))
                        .title(mDirections.getDestination()));
            });

            // Generate all actions
            ListView list = mLayout2.findViewById(R.id.list);
            // The adapter is made once per list and updated in place on later routes.
            if (list.getAdapter() == null) {
                list.setAdapter(new DirectionsAdapter(getContext(), new ArrayList<>(mDirections.getTurns())));
            } else {
                ((DirectionsAdapter) list.getAdapter()).updateAdapter(mDirections.getTurns());
            }

            // The turns menu height is based on the number of turns.
            openSecondMenu(mLayout2, mDirections.getTurns().size());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void openSecondMenu(final View layout2, int size) {
        mLayout.animate().alpha(1);
        // +1 on the left and -1 on the right; every horizontal offset below is multiplied by it so
        // the same maths works on both sides.
        final int direction =  getSide().equals(MainActivity.Side.Right) ? -1 : 1;

        // The rest offset is the card width less 35 dp, and the menu enters from 30 dp further
        // out; e.g. a 900 px card at density 3 gives 900 - 105 = 795 and 90, so it starts at 885
        // and settles at 795 with an overshoot tension of 2.
        final int distance = mLayout.getWidth() - (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40 - 5, getContext().getResources().getDisplayMetrics()));
        final int overshoot = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics()));

        // Animate
        layout2.setTranslationX(direction * (distance + overshoot));
        layout2.animate().translationXBy(direction * -1 * overshoot).setInterpolator(new OvershootInterpolator(2));

        // Swipe
        final ListView list2 = (ListView) layout2.findViewById(R.id.list);
        // The same listener is set on the menu and on its list; for each gesture it picks a
        // horizontal drag or list scrolling, whichever first moves more than 10 px from the
        // touch-down point.
        final View.OnTouchListener dragListener = new View.OnTouchListener() {
            float mOrigX, mOrigY;
            float mPrevDragX;

            boolean mUseDragger;
            boolean mUseListView;

            private LimitedQueue<Float> mDeltaXArray;

            float mDefaultTranslationX;
            int mDefaultVisibility;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Records the start point and makes the map card visible so it can fade as the
                    // menu is dragged; the old visibility is kept so it can be restored.
                    case MotionEvent.ACTION_DOWN:
                        mDefaultTranslationX = layout2.getTranslationX();
                        mOrigX = event.getRawX();
                        mOrigY = event.getRawY();
                        mPrevDragX = mOrigX;
                        mDeltaXArray = new LimitedQueue<>(5);
                        mUseDragger = false;
                        mUseListView = false;
                        mDefaultVisibility = mLayout.getVisibility();

                        mLayout.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release after a drag, an almost opaque map card (alpha above 0.95) is
                        // left as it is; moving toward the start snaps the menu to 0 and fades the
                        // card out to GONE, otherwise the menu returns to its rest offset and the
                        // card turns opaque.
                        if (mUseDragger) {
                            float vel = calculateVelocityX();
                            if (mLayout.getAlpha() > 0.95F) {
                                break;
                            }
                            if (direction * vel < 0) {
                                // Slide the second menu back and fade out the first one
                                layout2.animate().translationX(0);
                                mLayout.animate().alpha(0).setListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mLayout.setVisibility(View.GONE);
                                        // The listener is cleared after it runs so later alpha
                                        // animations on the card do not hide it again.
                                        mLayout.animate().setListener(null);
                                    }
                                });
                            } else {
                                // Slide the second menu aside and show the first one
                                layout2.animate().translationX(direction * distance);
                                mLayout.animate().alpha(1).setListener(null);
                            }
                        } else if (!mUseListView) {
                            // Undo any visibility changes
                            mLayout.setVisibility(mDefaultVisibility);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The menu follows the finger but cannot pass 0 the wrong way; the card's
                        // alpha is 1 minus (distance - direction * x) / distance, e.g. distance
                        // 800 and x 200 give 0.75 and alpha 0.25.
                        if (!mUseListView) {
                            float dx = event.getRawX() - mOrigX;
                            float offset = mDefaultTranslationX + dx;
                            if (direction * offset < 0) {
                                // Reset to zero if we swipe the opposite direction
                                dx = -mDefaultTranslationX;
                            }
                            layout2.setTranslationX(mDefaultTranslationX + dx);

                            // Make the first button gradually appear
                            float pct = (distance - direction * layout2.getTranslationX()) / distance;
                            mLayout.setAlpha(1-pct);

                            float deltaDragX = event.getRawX() - mPrevDragX;
                            // Each move's step is queued for calculateVelocityX.
                            mDeltaXArray.add(deltaDragX);
                            mPrevDragX = event.getRawX();
                        }
                        break;
                }

                // Once horizontal travel passes 10 px the gesture becomes a drag, and from then on
                // each event is turned into a cancel before the list sees it, so the list drops
                // its own scroll.
                if (!mUseListView && Math.abs(event.getRawX() - mOrigX) > 10) {
                    // Use the move + swipe motion to animate
                    mUseDragger = true;
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    ((SAOListView) list2).onSuperTouchEvent(event);
                }
                // Vertical travel past 10 px with no drag started gives the gesture to the list
                // and undoes any change to the card and the menu offset.
                if (!mUseListView && !mUseDragger && Math.abs(event.getRawY() - mOrigY) > 10) {
                    mUseListView = true;

                    // Undo any visibility changes
                    mLayout.setVisibility(mDefaultVisibility);
                    layout2.setTranslationX(mDefaultTranslationX);
                }
                if (!mUseDragger) {
                    // List view decides what to do
                    ((SAOListView) list2).onSuperTouchEvent(event);
                }
                return true;
            }

            private float calculateVelocityX() {
                // Each delta gets weight 1/n with n counting down from the queue size, so the last
                // one iterated counts most; e.g. [2, 4, 6] gives 2/3 + 4/2 + 6/1 ≈ 8.67.
                int n = mDeltaXArray.size() + 1;
                float velX = 0;
                for (Float delta : mDeltaXArray) {
                    n--;
                    // Weighted sum of the deltas; later ones weigh more
                    if (n <= 5) velX += delta / n;
                }
                return velX;
            }
        };
        layout2.setOnTouchListener(dragListener);
        list2.setOnTouchListener(dragListener);

        // Selections
        list2.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (list2.getAdapter().getItem(i) == null) {
                return;
            }
        });

        // Places the turns menu next to the stored button, then calls playConfirm.
        loadMenu(layout2, mButton, size);
        playConfirm();
    }

    @SuppressLint("NewApi")
    protected void loadMenu(View menu, View button, int size) {
        // The row count is kept between 3 and 100, so short routes still get a menu three rows
        // tall.
        size = Math.min(100, Math.max(3, size));
        menu.setVisibility(View.VISIBLE);
        menuUnselected(menu);

        // Set the menu's position and target
        int buttonPosition = getViewYPosition(button) + getBallSize() / 2;

        // Get window height
        int windowHeight = (int) (UIUtil.getWindowHeight(getContext()) - 2 * getContext().getResources().getDimension(R.dimen.margin_vert));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menu.getLayoutParams();

        // The menu is centred on the button, then held inside [0, windowHeight - height]; e.g.
        // button centre 500, rows of 100 and size 4 give top 300 and height 400.
        int alignment = buttonPosition - (getMenuSize() + getDividerSize()) * size / 2;
        params.height = size * (getMenuSize() + getDividerSize());
        params.height = Math.min(params.height, windowHeight);
        if (alignment < 0) {
            alignment = 0;
        }
        if (params.height + alignment > windowHeight) {
            alignment = windowHeight - params.height;
        }

        View menuUp = menu.findViewById(R.id.arrow_top);
        View menuDown = menu.findViewById(R.id.arrow_bottom);
        View arrow = menu.findViewById(R.id.arrow);

        // Height of the filler above the arrow, so the arrow lines up with the button; when this
        // is zero or less the filler is hidden.
        int arrowPosition = buttonPosition - alignment - getArrowSize() / 2 - (int) getContext().getResources().getDimension(R.dimen.margin_vert);
        if (arrowPosition > 0) {
            menuUp.getLayoutParams().height = arrowPosition;
        } else {
            menuUp.setVisibility(View.GONE);
        }
        // The bottom filler takes what is left, so top filler, arrow and bottom filler add up to
        // the menu height.
        menuDown.getLayoutParams().height = params.height - getArrowSize() - menuUp.getLayoutParams().height;
        arrow.getLayoutParams().height = getArrowSize();


        // Load the new arrow data
        menu.setLayoutParams(params);
        menu.setTranslationY(alignment);
        // Setting the bottom filler's params again makes its new height apply.
        menuDown.setLayoutParams(menuDown.getLayoutParams());

        // Flip the layout, so it's either on the left side or the right side of the screen. The pointer mirrors the other one.
        if (getSide().equals(MainActivity.Side.Right)) {
            // On the right side all three background pieces are mirrored so the pointer faces the
            // other way.
            UIUtil.flipBackground(menuUp);
            UIUtil.flipBackground(arrow);
            UIUtil.flipBackground(menuDown);
        }
    }

    /**
     * Returns the height of each item in the list in pixels
     */
    private int getMenuSize() {
        return getDimensionPixelSize(R.dimen.list_item_height);
    }

    /**
     * Returns the height of the divider in pixels
     */
    private int getDividerSize() {
        return getDimensionPixelSize(R.dimen.divider_size);
    }
}
