/*
 * Full-screen video player activity that builds a Player only once the activity is resumed and its
 * surface exists, restores saved tracks and position from a stored Movie record, and saves them
 * back when the player is released. Preparation is asynchronous: preparePlayer shows a progress
 * dialog and parks a Runnable in preparePlayer_, which the player listener runs in onReady and
 * then clears. Touching subtitles pauses playback and sends the selected text to the Translator,
 * whose result returns through onTranslated into a dialog at the top of the screen. Picking an
 * external subtitle file rebuilds the source and prepares again at the current position. The media
 * controller's visibility drives the title, the track buttons and the subtitle offset.
 */
package com.zalrevia.splayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zalrevia.splayer.model.Movie;
import com.zalrevia.splayer.playerabstraction.Player;
import com.zalrevia.splayer.playerabstraction.PlayerListener;
import com.zalrevia.splayer.playerabstraction.SubtitleListener;
import com.zalrevia.splayer.playerabstraction.VideoListener;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the surface callback plus the translation and subtitle-touch listeners, so the
 * Translator built in onCreate and the SubtitlesTouchHandler built in handleSurfaceReady call back
 * into this instance.
 */
public class PlayerActivity extends Activity implements
        SurfaceHolder.Callback,
        TranslationListener,
        SubtitlesTouchListener {

    /**
     * Intent extra key under which getVideo expects a parcelable Video.
     */
    public static final String EXTRA_VIDEO = "EXTRA_VIDEO";

    private static final int MENU_ID_DISABLED = 1;
    private static final int MENU_ID_FIRST_TRACK = 2;
    private static final String LOG_TAG = "PlayerActivity";
    /**
     * Milliseconds, compared in storeState against duration minus position.
     */
    private static final long FINISHED_THRESHOLD = 500;
    /**
     * Timeout in milliseconds for MediaController.show, so the controls stay up while a subtitle
     * is held; 500000 ms is a little over eight minutes.
     */
    private static final int INFINITE = 500000;
    @Nullable
    private Player player_;
    @Nullable
    private Runnable preparePlayer_;
    @NonNull
    private ProgressDialog progressDialog_;
    private MediaController mediaController_;
    /**
     * Set on re-creation and on restart so the queued restore step shows the controls instead of
     * starting playback.
     */
    private boolean createPlayerInPausedState_ = false;
    /**
     * Together with surfaceReady_ this gates handleSurfaceReady, so the player is built by
     * whichever of onResume and surfaceCreated happens last.
     */
    private boolean resumed_ = false;
    private boolean surfaceReady_ = false;
    private SurfaceView surfaceView_;
    private TextView subtitlesView_;
    private TextView titleView_;
    private View trackButtons_;
    private AlertDialog dialog_;
    private View dialogView_;
    private Translator translator_;
    private AspectRatioFrameLayout videoWrapper_;
    private ExtSubtitlesProvider extSubtitlesProvider_;
    /**
     * The source handed to the player; addExtSubtitlesAndPlay changes its extSubtitles and passes
     * it back to the player.
     */
    private Player.Source source_;
    /**
     * Registered in onResume for ACTION_AUDIO_BECOMING_NOISY, such as headphones being unplugged,
     * and unregistered in onPause; it pauses playback and shows the controls.
     */
    private BroadcastReceiver headsetBroadcastReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            player_.getPlayerControl().pause();
            mediaController_.show();
        }
    };
    private ExtendedMediaController.VisibilityListener mediaControllerVisibilityListener_ =
            new ExtendedMediaController.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    // While the controls show, the bottom spacer takes the controller's measured
                    // height so subtitles sit above it; once they hide it returns to the 10 dp
                    // default.
                    if (visible) {
                        titleView_.setVisibility(View.VISIBLE);
                        trackButtons_.setVisibility(View.VISIBLE);
                        setSubtitlesViewOffset(mediaController_.getMeasuredHeight());
                    } else {
                        titleView_.setVisibility(View.GONE);
                        trackButtons_.setVisibility(View.GONE);
                        setSubtitlesViewOffset(defaultSubtitlesOffset());
                    }
                }
            };

    /**
     * Converts 10 dp to pixels for the current density; at density 2.0 this gives 20 px.
     */
    private int defaultSubtitlesOffset() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets the height of bottom_layout, the spacer below the subtitles; the params are set again
     * so the view picks up the new height.
     */
    private void setSubtitlesViewOffset(int offset) {
        View bottomView = findViewById(R.id.bottom_layout);
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        params.height = offset;
        bottomView.setLayoutParams(params);
    }

    private void storeState() {
        // Saves only once tracks are selected and no prepare step is pending, so a half-prepared
        // player never overwrites the stored tracks and position.
        if (player_.tracksSelected() && preparePlayer_ == null) {
            Player.Source source = player_.getSource();
            int position = player_.getPlayerControl().getCurrentPosition();
            int duration = player_.getPlayerControl().getDuration();
            // Playback within FINISHED_THRESHOLD ms of the end counts as finished and is stored as
            // position 0, so the next open starts over. For example, duration 60000 and position
            // 59600 stores 0. An unknown duration keeps the position.
            if (duration != Player.UNKNOWN_TIME && duration - position <= FINISHED_THRESHOLD) {
                position = 0;
            }
            // The Movie combines the player's source, selected tracks and timing with the intent's
            // Video metadata and the current time; createMediaPlayer later looks records up by the
            // video URI.
            Video video = getVideo();
            Movie movie = new Movie(
                    source.video,
                    source.extSubtitles,
                    player_.getSelectedTrack(Player.TRACK_TYPE_AUDIO),
                    player_.getSelectedTrack(Player.TRACK_TYPE_SUBTITLES),
                    position,
                    duration,
                    video.mime,
                    video.resolution,
                    video.title,
                    Calendar.getInstance().getTime()
            );
            movie.save();
        }
    }

    /**
     * Does nothing without a player. The position is read before setSource and sought to after it,
     * so playback resumes where it was once preparation finishes.
     */
    private void addExtSubtitlesAndPlay(final File subtitles) {
        if (player_ != null) {
            source_.extSubtitles = subtitles.getAbsolutePath();
            int pos = player_.getPlayerControl().getCurrentPosition();
            player_.setSource(source_);
            player_.getPlayerControl().seekTo(pos);
            preparePlayer(new Runnable() {
                @Override
                public void run() {
                    // The added file is taken to be the last subtitle track, so with 3 subtitle
                    // tracks index 2 is selected before playback starts.
                    int extSubtitlesTrackIndex =
                            player_.getTrackCount(Player.TRACK_TYPE_SUBTITLES) - 1;
                    player_.setSelectedTrack(Player.TRACK_TYPE_SUBTITLES, extSubtitlesTrackIndex);
                    Log.d(LOG_TAG, String.format("preparePlayer()[tracks: %d]", extSubtitlesTrackIndex));
                    player_.getPlayerControl().start();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player);

        createProgressDialog();
        createTranslationDialog();

        surfaceView_ = findViewById(R.id.video_view);
        surfaceView_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the player exists are ignored.
                if (player_ == null) {
                    return;
                }
                // Pauses only when playing with the controls already visible; otherwise resumes
                // unless the translation dialog is up. Either way the dialog closes and the
                // controls show.
                if (player_.getPlayerControl().isPlaying() && mediaController_.isShowing()) {
                    player_.getPlayerControl().pause();
                } else if (!dialog_.isShowing()) {
                    player_.getPlayerControl().start();
                }
                dialog_.cancel();
                mediaController_.show();
            }
        });
        SurfaceHolder holder = surfaceView_.getHolder();
        holder.addCallback(this);

        titleView_ = findViewById(R.id.title_view);
        subtitlesView_ = findViewById(R.id.subtitles_view);
        // The translator takes its key from a string resource and reports back through
        // onTranslated.
        translator_ = new Translator(this, getString(R.string.api_key));
        videoWrapper_ = findViewById(R.id.video_wrapper);
        // External subtitle files are looked for under external storage; the provider follows the
        // activity's onResume and onPause.
        extSubtitlesProvider_ = new ExtSubtitlesProvider(Environment.getExternalStorageDirectory());
        trackButtons_ = findViewById(R.id.track_buttons);
        findViewById(R.id.audio_button).setOnClickListener(audioClickListener);
        findViewById(R.id.subtitles_button).setOnClickListener(subtitlesClickListener);
        findViewById(R.id.ext_subtitles_button).setOnClickListener(extSubtitlesClickListener);
        // Starts with the 10 dp offset because the controls are not shown yet.
        setSubtitlesViewOffset(defaultSubtitlesOffset());

        // A saved state means the activity was built again, so playback must not start on its own.
        if (savedInstanceState != null) {
            // Activity was re-created (for example because of a screen rotate), so start the player paused.
            createPlayerInPausedState_ = true;
        }
    }

    @NonNull
    private Video getVideo() {
        Intent intent = getIntent();
        if (intent == null) {
            throw new RuntimeException("create player activity without intent is not supported yet");
        }
        Video video = intent.getExtras().getParcelable(EXTRA_VIDEO);
        if (video == null) {
            throw new RuntimeException("intent does not have " + EXTRA_VIDEO);
        }
        return video;
    }

    private void createMediaPlayer(String uri) {
        // Looks up a Movie saved for this URI so its subtitle file and position can be reused;
        // with none found the source has no external subtitles and playback starts from the
        // player's default position.
        Movie movie = new Select().from(Movie.class).where("movie_file_name = ?", uri).executeSingle();
        String subtitleFileName = movie != null ? movie.subtitleFileName : null;
        source_ = new Player.Source(uri, subtitleFileName);
        player_ = new ExoPlayer2Impl(this,
                surfaceView_.getHolder().getSurface(), source_, subtitleListener_, playerListener_, videoEventListener_);
        if (movie != null) {
            // The seek is issued right after construction, before the player reports ready.
            player_.getPlayerControl().seekTo(movie.position);
        }
        // Queues the track choice and start, which run from onReady.
        restoreState(movie);
    }

    private void createProgressDialog() {
        progressDialog_ = new ProgressDialog(this, 0);
        progressDialog_.setCancelable(true);
        assert progressDialog_.getWindow() != null;
        // Not touch modal, so touches outside the spinner still reach the activity behind it.
        progressDialog_.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        progressDialog_.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog_.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the spinner closes the player.
                finish();
            }
        });
    }

    /**
     * Only one pending runnable is kept; a second call before onReady replaces the first.
     */
    private void preparePlayer(@Nullable Runnable runnable) {
        progressDialog_.show();
        progressDialog_.setContentView(R.layout.progress_dialog);
        preparePlayer_ = runnable;
    }

    /**
     * The queued step keeps saved tracks only when both indices fit the current counts; with 2
     * audio tracks, a saved audioTrack of 2 falls back to the defaults.
     */
    private void restoreState(@Nullable final Movie movie) {
        preparePlayer(new Runnable() {
            @Override
            public void run() {
                if (movie != null) {
                    if (movie.audioTrack >= player_.getTrackCount(Player.TRACK_TYPE_AUDIO)
                            || movie.subtitleTrack
                                    >= player_.getTrackCount(Player.TRACK_TYPE_SUBTITLES)) {
                        // A saved track is out of range, fall back to the defaults.
                        DefaultTrackSelector.setDefaultTracks(player_);
                    } else {
                        player_.setSelectedTrack(Player.TRACK_TYPE_AUDIO, movie.audioTrack);
                        player_.setSelectedTrack(Player.TRACK_TYPE_SUBTITLES, movie.subtitleTrack);
                    }
                } else {
                    DefaultTrackSelector.setDefaultTracks(player_);
                }
                // In paused mode the controls are shown instead, leaving playback to the user.
                if (!createPlayerInPausedState_) {
                    player_.getPlayerControl().start();
                } else {
                    mediaController_.show();
                }
            }
        });
    }

    /**
     * Pauses first so storeState reads a settled position, saves while player_ still exists, then
     * releases and clears it; a second call does nothing because player_ is null.
     */
    private void releasePlayer() {
        if (player_ != null) {
            player_.getPlayerControl().pause();
            storeState();
            player_.release();
            player_ = null;
        }
    }

    /**
     * Clearing resumed_ keeps handleSurfaceReady from building a player until the next onResume.
     */
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause");
        resumed_ = false;
        releasePlayer();
        translator_.onPause();
        extSubtitlesProvider_.onPause();

        unregisterReceiver(headsetBroadcastReceiver_);
    }

    public void onStop() {
        super.onStop();
    }

    public void onStart() {
        super.onStart();
    }

    public void onDestroy() {
        super.onDestroy();
        // Usually does nothing, since onPause has already released the player.
        releasePlayer();
    }

    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");
        resumed_ = true;
        extSubtitlesProvider_.onResume();
        // Builds the player now if the surface already exists; otherwise surfaceCreated does it.
        handleSurfaceReady();

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(headsetBroadcastReceiver_, filter);
    }

    public void onRestart() {
        super.onRestart();
        Log.d(LOG_TAG, "onRestart");
        // Coming back from the stopped state opens the player paused.
        createPlayerInPausedState_ = true;
    }

    /**
     * Called from both onResume and surfaceCreated and acts only when both flags are true.
     * createMediaController runs last because it binds to the player just created.
     */
    private void handleSurfaceReady() {
        if (resumed_ && surfaceReady_) {
            Video video = getVideo();
            createMediaPlayer(video.url);
            titleView_.setText((video.title != null && !video.title.isEmpty()) ? video.title : video.url);
            subtitlesView_.setMovementMethod(new SubtitlesTouchHandler(this));
            subtitlesView_.setLongClickable(false);
            createMediaController();
        }
    }

    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.d(LOG_TAG, "surfaceCreated");
        surfaceReady_ = true;
        handleSurfaceReady();
    }

    /**
     * A new controller is made each time a player is built, bound to that player's control and
     * anchored to the player root view.
     */
    private void createMediaController() {
        mediaController_ = new ExtendedMediaController(this, mediaControllerVisibilityListener_);
        mediaController_.setAnchorView(findViewById(R.id.player));
        mediaController_.setMediaPlayer(player_.getPlayerControl());
        mediaController_.setEnabled(true);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The surface the player drew on is gone, so the player is saved and released; a later
     * surfaceCreated while resumed builds a new one.
     */
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.d(LOG_TAG, "surfaceDestroyed");
        surfaceReady_ = false;
        releasePlayer();
    }

    /**
     * Built once and reused. No dimming and not touch modal, so the video stays visible and taps
     * outside go through, and such a tap cancels the dialog.
     */
    private void createTranslationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialogView_ = getLayoutInflater().inflate(R.layout.translation_dialog, null);
        builder.setView(dialogView_);
        dialog_ = builder.create();
        Button okButton = dialogView_.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK resumes playback, which the subtitle touch paused.
                if (player_ != null) {
                    player_.getPlayerControl().start();
                }
                dialog_.cancel();
            }
        });
        assert dialog_.getWindow() != null;
        dialog_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog_.setCanceledOnTouchOutside(true);
        dialog_.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * One twentieth of the display height; on a 1080 px tall screen this gives 54 px.
     */
    private int getDialogOffset() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels / 20;
    }

    /**
     * The dialog is pinned to the top edge, pushed down by getDialogOffset, each time it shows.
     */
    private void showTranslationDialog(@NonNull String title, @NonNull String translationResult) {
        TextView titleView = dialogView_.findViewById(R.id.title_view);
        titleView.setText(title);
        TextView translationView = dialogView_.findViewById(R.id.translation_view);
        translationView.setText(translationResult);

        assert dialog_.getWindow() != null;
        WindowManager.LayoutParams params = dialog_.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = getDialogOffset();

        dialog_.getWindow().setAttributes(params);

        dialog_.show();
    }

    public void onTranslated(int result, @NonNull String sourceStr, @NonNull String translatedStr) {
        String msg = "";
        // OK carries the translation, and the two errors show their strings. Any other code is
        // logged and the dialog shows an empty message.
        switch (result) {
            case OK:
                msg = translatedStr;
                Answers.getInstance().logCustom(new CustomEvent("Translation completed"));
                break;
            case COMMUNICATION_ERROR:
                Answers.getInstance().logCustom(new CustomEvent("Translation communication error"));
                msg = getString(R.string.communication_error);
                break;
            case TRANSLATION_ERROR:
                Answers.getInstance().logCustom(new CustomEvent("Translation error"));
                msg = getString(R.string.translation_error);
                break;
            default:
                Log.wtf(LOG_TAG, "Unexpected result code: " + result);
        }
        // The dialog title is the text the user selected in the subtitles.
        showTranslationDialog(sourceStr, msg);
    }

    /**
     * Pauses while words are selected; controls that are already visible are kept up with the long
     * timeout so they do not hide during the selection.
     */
    public void onSubtitlesTouchDown() {
        player_.getPlayerControl().pause();
        if (mediaController_.isShowing()) {
            mediaController_.show(INFINITE);
        }
    }

    /**
     * A non-empty selection goes to the translator and playback stays paused until the dialog's OK
     * or a tap on the video; an empty one resumes at once. The controls hide in both cases.
     */
    public void onSubtitlesTouchUp(@NonNull String selected) {
        if (!selected.isEmpty()) {
            Answers.getInstance().logCustom(new CustomEvent("Translation request"));
            translator_.translate(selected);
        } else {
            player_.getPlayerControl().start();
        }
        mediaController_.hide();
    }

    /**
     * Rebuilds the subtitle text on every cue change. Cues are joined with spaces and split before
     * and after each non-word character, so every word, space and punctuation mark becomes its own
     * TouchableSpan; "Hi, you " gives "Hi", ",", " ", "you", " ".
     */
    private final SubtitleListener subtitleListener_ = new SubtitleListener() {
        @Override
        public void onCues(@NonNull List<String> cues) {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not move
            // between cues.
            if (cues.isEmpty()) {
                subtitlesView_.setVisibility(View.INVISIBLE);
            } else {
                subtitlesView_.setVisibility(View.VISIBLE);
            }
            // Cleared first because the tokens are appended one by one.
            subtitlesView_.setText("");
            StringBuilder builder = new StringBuilder();
            for (String cue : cues) {
                builder.append(cue).append(" ");
            }
            String[] tokens = builder.toString().split("((?<=[\\W])|(?=[\\W]))");
            for (String token : tokens) {
                token = token.replace("\\n", System.getProperty("line.separator"));
                SpannableString ss = new SpannableString(token);
                ss.setSpan(new TouchableSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                subtitlesView_.append(ss);
            }
        }
    };

    private PlayerListener playerListener_ = new PlayerListener() {
        @Override
        public void onReady() {
            // Runs the queued step once, then clears it, so later ready events, such as after
            // buffering, only dismiss the spinner.
            if (preparePlayer_ != null) {
                preparePlayer_.run();
            }
            progressDialog_.dismiss();
            preparePlayer_ = null;
        }

        @Override
        public void onPlaybackEnded() {
            // Finishing leads to onPause, where the state is saved; a position within the
            // threshold of the end is stored as 0.
            finish();
        }

        @Override
        public void onError(Exception e) {
            Log.e(LOG_TAG, "Non recoverable player error", e);
            Answers.getInstance().logCustom(new CustomEvent("Playback error").
                    putCustomAttribute("Exception", e.getMessage()));
            // The toast uses the application context, so it still shows after finish is called on
            // this activity.
            Toast toast = Toast.makeText(getApplicationContext(), R.string.playback_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            finish();
            toast.show();
        }

        @Override
        public void onStart() {
            // The screen is kept on only while the player is playing; onPause clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPause() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onBuffering() {
            // Dismissed again in onReady.
            progressDialog_.show();
        }
    };

    VideoListener videoEventListener_ = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // A zero height gives ratio 1 instead of an infinite value; 1920 by 1080 gives about
            // 1.78.
            float aspectRatio = height == 0 ? 1 : (float) width / height;
            videoWrapper_.setAspectRatio(aspectRatio);
        }
    };

    private View.OnClickListener subtitlesClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Ignores taps while the activity is finishing.
            if (isFinishing()) {
                return;
            }
            Log.d(LOG_TAG, String.format("audio track count: %d",
                    player_.getTrackCount(Player.TRACK_TYPE_AUDIO)));
            Log.d(LOG_TAG, String.format("sub track count: %d",
                    player_.getTrackCount(Player.TRACK_TYPE_SUBTITLES)));
            // The popup is anchored to the bottom spacer, above which the subtitles sit.
            PopupMenu popup = new PopupMenu(PlayerActivity.this, findViewById(R.id.bottom_layout));
            configurePopupWithTracks(popup, Player.TRACK_TYPE_SUBTITLES);
            popup.show();
        }
    };

    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(PlayerActivity.this, findViewById(R.id.bottom_layout));
            configurePopupWithTracks(popup, Player.TRACK_TYPE_AUDIO);
            popup.show();
        }
    };

    private View.OnClickListener extSubtitlesClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Does nothing when the provider has no files.
            if (extSubtitlesProvider_.getSubtitles() == null || extSubtitlesProvider_.getSubtitles().size() == 0) {
                return;
            }
            PopupMenu popup = new PopupMenu(PlayerActivity.this, findViewById(R.id.bottom_layout));
            configurePopupWithExtSubtitles(popup);
            popup.show();
        }
    };

    /**
     * Id 1 is the "off" item and maps to TRACK_DISABLED. Track i uses id i + 2, so track 0 is id
     * 2. The two mapping methods must stay inverses of each other.
     */
    private static int menuIdToTrackIndex(int menuId) {
        return menuId == MENU_ID_DISABLED ? Player.TRACK_DISABLED : menuId - MENU_ID_FIRST_TRACK;
    }

    private static int trackIndexToMenuId(int trackIndex) {
        return trackIndex == Player.TRACK_DISABLED
                ? MENU_ID_DISABLED : (trackIndex + MENU_ID_FIRST_TRACK);
    }

    /**
     * Builds one checkable group of the off item plus one item per track with a known format, then
     * checks the current selection. With no player or no tracks the menu stays empty.
     */
    private void configurePopupWithTracks(@NonNull PopupMenu popup, final int trackType) {
        if (player_ != null) {
            int trackCount = player_.getTrackCount(trackType);
            if (trackCount == 0) {
                return;
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    int track = menuIdToTrackIndex(item.getItemId());
                    // Choosing any item, including off, also resumes playback.
                    player_.getPlayerControl().start();
                    player_.setSelectedTrack(trackType, track);
                    return true;
                }
            });
            Menu menu = popup.getMenu();
            menu.add(1, MENU_ID_DISABLED, Menu.NONE, R.string.off);
            for (int i = 0; i < trackCount; ++i) {
                Player.MediaFormat mediaFormat = player_.getMediaFormat(trackType, i);
                if (mediaFormat != null) {
                    menu.add(1, i + MENU_ID_FIRST_TRACK, Menu.NONE, buildTrackName(mediaFormat));
                }
            }
            // Single-choice group, so checking one item unchecks the others.
            menu.setGroupCheckable(1, true, true);
            // A disabled selection maps to the off item.
            int menuId = trackIndexToMenuId(player_.getSelectedTrack(trackType));
            MenuItem item = menu.findItem(menuId);
            item.setChecked(true);
        }
    }

    /**
     * Item ids here are plain list positions from 0, not shifted like track ids, so the click
     * handler uses the id as an index into getSubtitles().
     */
    private void configurePopupWithExtSubtitles(@NonNull PopupMenu popup) {
        Menu menu = popup.getMenu();
        int index = 0;
        for (File subtitle : extSubtitlesProvider_.getSubtitles()) {
            menu.add(1, index++, Menu.NONE, subtitle.getName());
        }
        menu.setGroupCheckable(1, true, true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int index = item.getItemId();
                File subtitles = extSubtitlesProvider_.getSubtitles().get(index);
                addExtSubtitlesAndPlay(subtitles);
                return true;
            }
        });
    }

    @NonNull
    private String buildTrackName(@NonNull Player.MediaFormat format) {
        String trackName = joinWithSeparator(joinWithSeparator(buildLanguageString(format),
                buildBitrateString(format)),
                buildTrackIdString(format));
        if (trackName.length() == 0) {
            trackName = getResources().getString(R.string.unknown);
        }
        return trackName;
    }

    @NonNull
    private static String buildLanguageString(@NonNull Player.MediaFormat format) {
        // An empty or "und" language gives no text.
        return (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) ? format.language : "";
    }

    @NonNull
    private static String buildBitrateString(@NonNull Player.MediaFormat format) {
        // An unknown bitrate gives no text. Locale.US keeps the decimal point a dot, so 1500000
        // gives "1.50Mbit".
        return format.bitrate == Player.MediaFormat.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", (float) format.bitrate / 1000000);
    }

    @NonNull
    private static String joinWithSeparator(@NonNull String first, @NonNull String second) {
        return (first.length() == 0) ? second : (second.length() == 0) ? first : (first + ", " + second);
    }

    @NonNull
    private static String buildTrackIdString(@NonNull Player.MediaFormat format) {
        // A null id gives no text; any other id is wrapped with a leading space, as in " (3)".
        return format.trackId == null ? "" : (" (" + format.trackId + ")");
    }
}
