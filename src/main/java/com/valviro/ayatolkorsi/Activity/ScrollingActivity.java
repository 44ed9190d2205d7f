/*
 * Shows the rows from DoaSqliteDB in a RecyclerView inside a NestedScrollView under a collapsing
 * app bar, and plays each row's recording from the assets raw folder with a single MediaPlayer.
 * The play, previous and next buttons, the ad button and the adapter callbacks all work through
 * the adapter's static selected index, and play() looks that index up in the shared list.
 * Interstitial ads are shown on creation, on every fifth previous/next press, on the ad button,
 * and on back once audio has started. onCreate must call initView first, because every later setup
 * step uses the views it finds.
 */
package com.valviro.ayatolkorsi.Activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.valviro.ayatolkorsi.Adapter.RecyclerViewAdapter;
import com.valviro.ayatolkorsi.DatabaseManager.DoaSqliteDB;
import com.valviro.ayatolkorsi.Entity.Aye;
import com.valviro.ayatolkorsi.PAManager;
import com.valviro.ayatolkorsi.R;
import com.valviro.ayatolkorsi.Util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScrollingActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Null until the first recording plays, and again after a row whose audio name is "null"
     * releases the previous player.
     */
    private MediaPlayer audio = null;
    private ImageView collapsingImg, playbtn, prevbtn, nextbtn;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Replaced by the database rows in setRecyclerAdapter; the adapter gets the same list, so the
     * adapter's selected index also indexes this list in play().
     */
    private List<Aye> list = new ArrayList<>();
    private Context context;
    private Toolbar toolbar;
    private LinearLayout linearLayout, linearPlayer, adBtn, backBtn;
    private RelativeLayout toolbarTitle;
    private AppBarLayout appBarLayout;
    private NestedScrollView nestedScrollView;
    private RecyclerViewAdapter adapter;
    private ViewGroup bannerContainer;
    /**
     * Last position reported by the adapter through getPos; -1 means none has been reported.
     */
    private int pos = -1;
    /**
     * True once the app bar has reached full expansion and false once it is fully collapsed;
     * in-between offsets leave it unchanged.
     */
    private boolean expended = true;
    /**
     * Counts next/previous presses; adPressItem keeps the selection saved on an ad press, adBtnItem
     * the one saved by the ad button, -1 when none is pending.
     */
    private int adCounter = 0;
    /**
     * Set by start() and cleared by onResume and by the back ad, so back shows an ad only if audio
     * started since the activity last resumed.
     */
    private boolean showBackad = false;
    /**
     * Lets the play button start playback from the list only once while no player exists; later
     * presses with no player do nothing.
     */
    private boolean enteredAct = false;
    private int adPressItem = -1;
    private int adBtnItem = -1;

    /**
     * Static, so it is shared by every instance; setBackBtn sets it during onCreate and the
     * following onResume consumes it to clear the adapter selection, so each new screen starts
     * with no row selected.
     */
    private static boolean onBackPressed = false;

    private SeekBar seekBar;
    private final Handler mHandler = new Handler();
    /**
     * The seek bar counts in 100 ms steps: a 61,000 ms track gives a max of 610, and dragging to
     * 305 seeks to 30,500 ms.
     */
    static final int SeekBarPartition = 100;

    static final String TAG = "ScrollingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);

        //ad
        PAManager.getInstance(this).showPTAManagerInterstitialAd();

        context = getApplicationContext();
        // Must run before initView, which sizes the toolbar and header image from
        // Utils.getDeviceHeight.
        Utils.setDeviceHeight(this);
        initView();
        setCollapsingView();
        setRecyclerAdapter();
        setAudioPlayer();
        setBackBtn();
        setAdvertise();

    }

    private void setRecyclerAdapter() {
        DoaSqliteDB dataBase = DoaSqliteDB.getInstance(context);
        list = dataBase.getDoaData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        // The adapter reports taps back through these callbacks; playAudio routes them to play(),
        // so taps and buttons share one player.
        adapter = new RecyclerViewAdapter(context, list, new RecyclerViewAdapter.onItemSelected() {
            @Override
            public void goToPosition() {
                checkAppbarExpanding();
                // getChildAt returns null for an out-of-range index, so a pos of -1 or a row with
                // no child view yet skips the scroll.
                if (recyclerView.getChildAt(pos) != null && pos != -1) {
                    nestedScrollView.smoothScrollTo(0, recyclerView.getChildAt(pos).getTop());
                    Log.i(TAG, "1smooth scroll to " + recyclerView.getChildAt(pos).getTop());
                }
            }

            @Override
            public void playAudio(int selectedItem) {
                play(selectedItem);
            }

            @Override
            public void pauseAudio() {
                if (audio != null) {
                    pause();
                }
            }

            @Override
            public void getPos(int position) {
                pos = position;
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        /// this view is collapsing toolbar
        collapsingToolbarLayout = findViewById(R.id.collapsed_layout);
        collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar takes a tenth of the device height, e.g. 200 px on a 2000 px screen, and the
        // header image below takes a quarter, 500 px.
        toolbar.getLayoutParams().height = Utils.getDeviceHeight() / 10;
        backBtn = findViewById(R.id.scroll_back);
        adBtn = findViewById(R.id.scroll_ad);
        toolbarTitle = findViewById(R.id.scroll_title);

        collapsingImg = findViewById(R.id.collapsed_img);
        collapsingImg.getLayoutParams().height = Utils.getDeviceHeight() / 4;
        nestedScrollView = findViewById(R.id.nestedScrollView);
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout = findViewById(R.id.linear_scrolling_activity);
        // The content's top margin equals the toolbar height, so the first row starts below the
        // toolbar instead of under it.
        Utils.setMargins(linearLayout, 0, toolbar.getLayoutParams().height, 0, 0);
        setSupportActionBar(toolbar);
        Utils.setFont(context, findViewById(R.id.scroll_title_text));
        recyclerView = findViewById(R.id.recycler_view);
        playbtn = findViewById(R.id.play_btn);
        prevbtn = findViewById(R.id.prev_btn);
        nextbtn = findViewById(R.id.next_btn);
        seekBar = findViewById(R.id.seekBar);

    }

    private void setCollapsingView() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is negative while collapsing, so a range of 300 is fully
                // collapsed at offset -300.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {           //when collapsing view is fully collapsed
                    expended = false;
                    collapsingImg.setBackgroundColor(Color.TRANSPARENT);
                    collapsingToolbarLayout.setScrimsShown(false);
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setBackground(getResources().getDrawable(R.drawable.actionbar));
                    toolbarTitle.setVisibility(View.VISIBLE);
                } else if (verticalOffset == 0) {           //when collapsing view is expanded
                    expended = true;
                    collapsingImg.setBackground(getResources().getDrawable(R.drawable.header));
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    toolbarTitle.setVisibility(View.INVISIBLE);

                } else if (verticalOffset != 0) {           //In-Between states
                    // When the bar leaves full expansion, the content is scrolled back to the
                    // first row's top.
                    if (expended) {
                        nestedScrollView.smoothScrollTo(0, recyclerView.getChildAt(0).getTop());
                    }
                    collapsingImg.setBackground(getResources().getDrawable(R.drawable.header));
                    toolbar.setVisibility(View.GONE);
                }
            }
        });

    }

    private void setAudioPlayer() {
        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a player present the button toggles it; with none, the first press
                // collapses the bar and advances to the next row.
                if (audio != null) {
                    if (audio.isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                } else if (!enteredAct) {
                    checkAppbarExpanding();
                    enteredAct = true;
                    playNextAudio();
                }
            }
        });
        prevbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selection saved by the ad button replaces the current one once, before this
                // press steps from it.
                if (adBtnItem != -1) {
                    RecyclerViewAdapter.setSelectedItem(adBtnItem);
                    adBtnItem = -1;
                }
                adCounter++;

                // Presses 5, 10, 15 show an ad and replay the current row instead of stepping;
                // e.g. the counter goes 4 to 5, the selection is saved in adPressItem and
                // replayed.
                if (adCounter % 5 == 0) {
                    adPressItem = RecyclerViewAdapter.getSelectedItem();
                    PAManager.getInstance(getApplicationContext()).showPTAManagerInterstitialAd();
                    play(adPressItem);
                } else {
                    // The press after an ad press (6, 11...) restores the saved item, then steps
                    // from it. Press 1 is excluded because adPressItem is still -1 then.
                    if (adCounter % 5 == 1 && adCounter > 1) {
                        RecyclerViewAdapter.setSelectedItem(adPressItem);
                    }
                    adapter.playPrevious();
                    // Scrolls to the newly selected row only when its child view exists.
                    if (recyclerView.getChildAt(RecyclerViewAdapter.getSelectedItem()) != null) {
                        nestedScrollView.smoothScrollTo(0, recyclerView.getChildAt(RecyclerViewAdapter.getSelectedItem()).getTop());
                    }
                    checkAppbarExpanding();
                }

            }
        });
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBtnItem != -1) {
                    RecyclerViewAdapter.setSelectedItem(adBtnItem);
                    adBtnItem = -1;
                }
                adCounter++;
                if (adCounter % 5 == 0) {
                    adPressItem = RecyclerViewAdapter.getSelectedItem();
                    PAManager.getInstance(getApplicationContext()).showPTAManagerInterstitialAd();
                    play(adPressItem);
                } else {
                    // Same restore step as the previous button, so both buttons share one counter
                    // and one saved item.
                    if (adCounter % 5 == 1 && adCounter > 1) {
                        RecyclerViewAdapter.setSelectedItem(adPressItem);
                    }
                    playNextAudio();
                    checkAppbarExpanding();
                }
            }
        });
    }

    /**
     * Ignores a negative index; the old player is released before a new one is made, so at most
     * one player exists.
     */
    private void play(int i) {
        if (i >= 0) {
            String audioName = list.get(i).getAudioName();
            if (audio != null) {
                audio.release();
                audio = null;
            }
            // An audio name of the text "null" marks an item with no recording. audio stays null
            // so pause and resume calls skip it.
            if (!audioName.equals("null")) {
                try {
                    // openFd returns a region of a larger file, so the descriptor's offset and
                    // length are what select this asset's bytes.
                    AssetFileDescriptor afd = getAssets().openFd("raw/" + audioName);
                    audio = new MediaPlayer();
                    audio.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // Prepares synchronously, so start() can run immediately afterwards.
                    audio.prepare();
                    start();
                } catch (IOException e) {
                    Log.e(TAG, "couldn't find the raw file");
                }
            }
        }
    }

    /**
     * Callers must ensure audio is non-null; only the button icon and the player state change, and
     * the player is kept so it can resume.
     */
    private void pause() {
        playbtn.setImageResource(R.drawable.play_btn);
        audio.pause();
    }


    /**
     * Each start marks that audio has played, chains playNextAudio on completion, and restarts the
     * seek bar updater.
     */
    private void start() {
        showBackad = true;
        playbtn.setImageResource(R.drawable.pause_btn);
        audio.start();
        if (audio!=null) {
            audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNextAudio();
                }
            });
        }
        initSeekBar();
    }

    /**
     * Advances the adapter's selection, then scrolls to the new row if its child view exists.
     */
    private void playNextAudio() {
        adapter.playNext();
        if (recyclerView.getChildAt(RecyclerViewAdapter.getSelectedItem()) != null) {
            nestedScrollView.smoothScrollTo(0, recyclerView.getChildAt(RecyclerViewAdapter.getSelectedItem()).getTop());
        }

    }

    private void initSeekBar() {
        // The max is in 100 ms steps, matching the updater and the seek listener.
        seekBar.setMax(audio.getDuration()/SeekBarPartition);
        // Reposts itself every 500 ms on the main thread and shows 0 while there is no player. A
        // new start drops the earlier updater.
        mHandler.removeCallbacksAndMessages(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(audio!=null) {
                    seekBar.setProgress(audio.getCurrentPosition() / SeekBarPartition);
                }else {
                    seekBar.setProgress(0);
                }
                mHandler.postDelayed(this, 500);

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the updater's own setProgress calls, which report
                // fromUser false, do not feed back into the player.
                if(audio!=null && fromUser) {
                    audio.seekTo(progress * SeekBarPartition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * An invisible title means the bar was last seen fully expanded (offset 0); this collapses it
     * and shows the collapsed look at once, then scrolls to the toolbar's bottom.
     */
    private void checkAppbarExpanding() {
        if (toolbarTitle.getVisibility() == View.INVISIBLE) {
            appBarLayout.setExpanded(false);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setBackground(getResources().getDrawable(R.drawable.actionbar));
            toolbarTitle.setVisibility(View.VISIBLE);
            nestedScrollView.smoothScrollTo(0, toolbar.getBottom());

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing, so the same recording can continue when the user returns.
        if (audio != null) {
            pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (audio != null) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updater must stop before release, because audio is not set to null here and the
        // updater would otherwise read a released player.
        mHandler.removeCallbacksAndMessages(null);
        if (audio != null) {
            audio.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming resets the back-ad flag, so audio has to start again before back shows an ad.
        showBackad = false;
        // The flag was set in onCreate, so only the first resume after creation clears the
        // selection.
        if (onBackPressed) {
            RecyclerViewAdapter.setSelectedItem(-1);
            onBackPressed = false;
        }
    }

    /**
     * Shows the banner in standardBanner. The ad button saves the selection in adBtnItem and
     * replays that row if a player exists; the next previous or next press restores it.
     */
    public void setAdvertise() {
        PAManager.getInstance(this).showPTAManagerBannerAd(findViewById(R.id.standardBanner));

        adBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adBtnItem = RecyclerViewAdapter.getSelectedItem();
                PAManager.getInstance(getApplicationContext()).showPTAManagerInterstitialAd();
                if (audio != null) {
                    play(adBtnItem);
                }
            }
        });
    }

    public void setBackBtn() {
        // Set here because onCreate calls this before the first onResume reads it.
        onBackPressed = true;
        backBtn = findViewById(R.id.scroll_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial only once per started playback, then leaves the activity as
        // usual.
        if (showBackad) {
            PAManager.getInstance(this).showPTAManagerInterstitialAd();
            showBackad = false;
        }
        super.onBackPressed();
    }

}
