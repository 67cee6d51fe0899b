/*
 * Drives the chat input bar: typed text, @-mentions, quotes, quick replies, machine translation
 * and hold-to-talk voice recording, whose results the send paths turn into messages handed to the
 * container's proxy. The constructor finds views and wires listeners, then loads session detail;
 * for WX_WORK sessions that fetches group members for the @ picker. One text watcher runs after
 * every edit and refreshes the send button, emoji spans, translation state, quick-reply search and
 * action bar. A single Handler carries all timed work (typing notifier, template retries,
 * translation polling, deferred UI updates), and onPause and onDetach cancel it. The host must
 * forward onResume, onPause, onDetach and onActivityResult.
 */
package chat.sendlayout;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.media.record.AudioRecorder;
import com.qiyukf.desk.nimlib.sdk.media.record.IAudioRecordCallback;
import com.qiyukf.desk.nimlib.sdk.media.record.RecordType;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.QuickReplyService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.notification.ContentNotification;
import com.qiyukf.desk.protocol.notification.QuoteMessageNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.actions.ChatAction;
import com.qiyukf.desk.ui.chat.actions.CountAction;
import com.qiyukf.desk.ui.chat.actions.OpenSessionAction;
import com.qiyukf.desk.ui.chat.activity.message.CommonPhrasesActivity;
import com.qiyukf.desk.ui.chat.activity.message.KnowledgeBaseActivity;
import com.qiyukf.desk.ui.chat.emoji.EmoticonPickerView;
import com.qiyukf.desk.ui.chat.module.input.ActionsPanel;
import com.qiyukf.desk.ui.chat.module.input.BottomLayoutHelper;
import com.qiyukf.desk.video.MeetingVideoManager;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.ThirdGroupInfo;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionDetailResponse;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import account.AdminPreferences;
import account.ConfigOptions;

import callback.ResultCallback;

import app.model2.ChannelType;

import app.container.ChatContainer;
import customization.ChatCustomization;

import app.ui.dialog.DialogUtils;
import dialog.MemberPickerDialog;

import app.emoji.EmojiTextUtil;
import emoji.InputInsertListener;

import app.chat.MessageRecommendHelper;
import app.chat.QuoteMessageHelper;

import app.http.HttpCallback;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import com.qiyukf.logmodule.Logger;

import app.protocol.message.MessageEditMessage;

import app.model3.ChannelInfo;
import app.model3.ChatSession;
import app.model3.QuickReply;
import app.model3.RateSwitchConfig;
import app.model3.TranslationResponse;

import app.chat.network.ChatApi;

import app.session2.PrefsStore;

import app.util2.ImageUrlUtil;

import app.session.AccountSession;
import app.session.SessionManager2;

import app.crypto.TextUtil;
import util2.KeyboardUtils;
import util2.ScreenUtil;
import util2.ToastUtil;

import retrofit2.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements InputInsertListener so the holder of this instance (BottomLayoutHelper is given it)
 * can insert text or "/DEL" through insertText. It also implements IAudioRecordCallback, so the
 * recorder created in ensureRecorder reports start, amplitude, success, failure and time-out
 * through the onRecord callbacks below.
 */
public class MsgSendLayout implements InputInsertListener, IAudioRecordCallback {

    /**
     * Sets the activity title to the visitor's real name. It returns early when the fragment is no
     * longer attached to an activity or no session is bound, and it only acts when the host is a
     * BaseActivity. onDetach removes any pending post of it.
     */
    private final Runnable titleUpdater = new Runnable() {
        @Override
        public void run() {
            if (chatContext.fragment.getActivity() == null || chatContext.session == null) {
                return;
            }
            if (chatContext.fragment.getActivity() instanceof BaseActivity) {
                ((BaseActivity) chatContext.fragment.getActivity()).setTitle(chatContext.session.getVisitor().getRealName());
            }
        }
    };

    /**
     * Recording limit in seconds. It is passed to the AudioRecorder and is the base for the
     * last-seconds countdown in onUpdateAmplitude and the end notice text in updateVoiceLabel.
     */
    private final int maxRecordSeconds = 60;

    /**
     * The only text watcher on the input. It removes a whole @-mention when its trailing space is
     * deleted, refreshes all dependent UI after each edit, and opens the member picker when the
     * text ends with "@".
     */
    private class MentionWatcher implements TextWatcher {
        private int changeStart;
        private int changeCount;

        private MentionWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int count, int after) {
            // Under the TextWatcher contract the third parameter here is the length of the
            // replaced old text and the fourth the length of the new text. So changeCount is the
            // number of inserted characters, which applyEmoji later scans from changeStart.
            this.changeStart = start;
            this.changeCount = after;
            // a deleted trailing space after a mention removes the whole "@name " block
            if (count > 0 && sequence.toString().endsWith(" ") && !sequence.toString().endsWith("  ") && sequence.toString().contains("@")) {
                // Example: picking member Ann after "hi @" gives "hi @Ann  ". One backspace leaves
                // "hi @Ann ", which ends in a single space, so this branch extracts "@Ann" and,
                // since it is a picked member, rewrites the box to "hi  ". The two-space check is
                // what keeps a fresh mention from being removed at once.
                int atIndex = sequence.toString().lastIndexOf("@");
                int spaceIndex = sequence.toString().lastIndexOf(" ");
                // Safe because the text ends in a space, so spaceIndex is the last character and
                // lies after atIndex. Only this last "@name" is removed, and only when it belongs
                // to a picked member, which is dropped from atMembers as well.
                String at = sequence.toString().substring(atIndex, spaceIndex);
                MemberPickerDialog.Member picked = findAtMember(at);
                if (picked != null) {
                    atMembers.remove(picked);
                    // This setText re-enters the watcher synchronously. The rewritten text ends in
                    // two spaces, so the nested call skips this branch and cannot loop.
                    inputEditText.setText(sequence.toString().substring(0, atIndex) + sequence.toString().substring(spaceIndex));
                    inputEditText.setSelection(inputEditText.getText().toString().length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs for every change, programmatic setText included, so restored drafts, translated
            // text and cleared input all pass through these refreshes. resetTranslateIfChanged
            // ignores only text written through setInputText.
            updateSendVisibility();
            EmojiTextUtil.applyEmoji(chatContext.activity, editable, this.changeStart, this.changeCount);
            resetTranslateIfChanged(editable.toString());
            searchQuickReply(editable.toString());
            updateActionBar();
            // The picker can only open once groupMembers has been loaded, which loadSessionDetail
            // does only for WX_WORK sessions. Choosing a member appends the name plus two spaces
            // after the "@" and records the member for the ext JSON that sendMessage builds.
            if (editable.toString().endsWith("@") && groupMembers != null && groupMembers.size() > 0) {
                MemberPickerDialog.create(chatContext.activity, groupMembers, new ResultCallback<MemberPickerDialog.Member>() {
                    @Override
                    public void onEvent(MemberPickerDialog.Member res) {
                        if (res != null) {
                            if (atMembers == null) {
                                atMembers = new ArrayList<>();
                            }
                            atMembers.add(res);
                            inputEditText.setText(String.format("%s%s  ", inputEditText.getText().toString(), res.name));
                            inputEditText.setSelection(inputEditText.getText().toString().length());
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Self-rescheduling loop, posted by onResume and removed by onPause and onDetach. Each run
     * reads the rate switch config. When the switch is on, the session id is positive and the text
     * differs from the last one sent, it sends a custom notification carrying the text, edit time
     * and rate. It then reposts itself after rate seconds, so a rate of 0.5 gives a 500 ms period.
     */
    private final Runnable typingNotifier = new Runnable() {
        @Override
        public void run() {
            RateSwitchConfig config = SessionManager2.getInstance().getRateSwitchConfig();
            long s = chatContext.session.getId();
            String c = inputEditText.getText().toString();
            // Comparing against lastTypedText means an unchanged box sends nothing, so at most one
            // notification goes out per period and only after an actual edit.
            if (config.isSwitchs() && s > 0L && !TextUtils.equals(c, lastTypedText)) {
                lastTypedText = c;
                MessageEditMessage messageEdit = new MessageEditMessage();
                messageEdit.setSessionId(s);
                messageEdit.setContent(lastTypedText);
                messageEdit.setEditTime(System.currentTimeMillis());
                messageEdit.setSendingRate(config.getRate());
                CustomNotification notify = MessageBuilder.createCustomNotification(messageEdit);
                NIMClient.getService(MsgService.class).sendCustomNotification(notify);
            }
            handler.postDelayed(this, (long) (config.getRate() * 1000.0f));
        }
    };

    /**
     * Last text sent by typingNotifier. It starts empty, so an empty box never produces the first
     * notification.
     */
    private String lastTypedText = "";
    /**
     * Members picked via "@" since the last send. It is null until the first pick, is trimmed by
     * MentionWatcher when a mention is deleted, and is set back to null after a WX_WORK send that
     * attached them.
     */
    private List<MemberPickerDialog.Member> atMembers;
    private AudioRecorder audioRecorder;
    private ViewGroup bottomPanel;
    private ViewGroup recordVolumeLayout;
    private LevelListDrawable bottomRecordDrawable;
    private View recordCancelLayout;
    private TextView bottomRecordTxt;
    private TextView countdownTxt;
    private ActionsPanel actionsPanel;
    private View bottomRecordEnd;
    private View recordingLayout;
    private ImageView bottomRecordVoice;
    private ImageView bottomRecordStateIcon;
    /**
     * Set in onRecordStart. Elapsed recording time for the countdown, the 50 second switch and the
     * 59 second end notice is measured from it.
     */
    private long startTime;
    private EditText inputEditText;
    private TextView labelVoice;
    private View voiceLayout;
    private View labelText;
    private View voiceSwitch;
    private View moreSwitch;
    private View moreBadge;
    private View sendButton;
    private View emojiSwitch;
    private View recommendNotice;
    private TextView recommendText;
    private View recommendClose;
    private LinearLayout quoteLayout;
    private ImageView quoteClose;
    private TextView quoteText;
    private ImageView quoteIcon;
    /**
     * Message being quoted. While it is non-null, buildMessage produces a quote message. It stays
     * set until the quote is closed or a send succeeds.
     */
    private IMMessage quoteMsg = null;
    private View quickReplyBar;
    private TextView quickReplyLocal;
    private TextView quickReplyServer;
    private View translateLayout;
    private View translateButton;
    private TextView translateLabel;
    private View tvCategory;
    private PopupWindow templatePopup;
    /**
     * Translation target languages offered in the popup, filled by filterCategories from the
     * server list. category is the chosen entry and is kept only while containsCategory still
     * finds its type here.
     */
    private final List<ChannelInfo> categoryList = new ArrayList<>();
    private ChannelInfo category;
    /**
     * Template loading flags. loading blocks concurrent requests, and loaded and loadError stop
     * further loads once the list has arrived or retries ran out. retryScheduled marks a pending
     * retryLoadTemplates post. Together they make loadTemplates a no-op unless a fresh attempt is
     * due.
     */
    private boolean loading = false;
    private boolean loaded = false;
    private boolean loadError = false;
    private boolean retryScheduled = false;
    /**
     * Retries scheduled since the last success. scheduleRetry stops at 5, so a failure streak gets
     * at most five retries, one second apart.
     */
    private int retryCount = 0;
    /**
     * Original text of the current or last translation. Undo restores it, and changing the target
     * language translates it again.
     */
    private String toTranslateText;
    /**
     * Translated text currently placed in the box. Any edit that makes the box differ from it
     * resets the translation state.
     */
    private String sendingText;
    private boolean isTranslated = false;
    private boolean isTranslating = false;
    /**
     * True only while setInputText writes the box, so that resetTranslateIfChanged ignores text
     * this class writes itself.
     */
    private boolean settingInputText = false;
    /**
     * Generation counter for translation. translate captures a new value, and every reset or
     * detach increments it, so callbacks and polls that carry an older value are ignored.
     */
    private int requestId = 0;
    private ListView listView;
    /**
     * Backing list of the quick-reply adapter. showQuickReplies replaces its contents in place, so
     * the adapter keeps the same list reference.
     */
    private List<QuickReply> mDatas = new ArrayList<>();
    private BaseListAdapter adapter;
    private EmoticonPickerView emoticonPickerView;
    private BottomLayoutHelper inputPanel;
    private List<ThirdGroupInfo.MemberBean> groupMembers;
    /**
     * Result of the last startRecord call. onRecordCancelChanged does nothing while it is false.
     */
    private boolean recording = false;
    /**
     * Whether the finger is currently outside the voice label, meaning a release would abort the
     * recording. It is reset for each new recording.
     */
    private boolean cancelled = false;
    /**
     * Finger-down state. ACTION_DOWN sets it, and move, up and cancel clear it. startRecord
     * switches the UI only while it is set.
     */
    private boolean pressed = false;
    /**
     * Set by setInputMode when input is turned off. It keeps the action bar hidden, makes late
     * translation results be dropped, and stops onPause from overwriting the input mode that
     * setInputMode saved.
     */
    private boolean inputDisabled = false;
    /**
     * Set by onDetach and cleared by onResume. isAlive checks it, so network callbacks and retries
     * that arrive after detach do nothing.
     */
    private boolean detached = false;
    private ChatContainer chatContext;
    private View rootView;
    private List<ChatAction> actions;
    /**
     * Created in the constructor, so it posts to the constructing thread's Looper. All delayed and
     * cross-thread UI work goes through it.
     */
    private Handler handler;

    private final Runnable retryLoadTemplates = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before loadTemplates because loadTemplates returns at once while
            // retryScheduled is set; without the reset this retry would never load.
            retryScheduled = false;
            if (!isAlive()) {
                return;
            }
            loadTemplates();
            updateActionBar();
        }
    };

    /**
     * One listener shared by every clickable view of the bar, dispatching by view identity.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == labelText) {
                inputPanel.showInputState(true);
                updateSendVisibility();
                searchQuickReply(inputEditText.getText().toString());
                updateActionBar();
            } else if (v == voiceSwitch) {
                // Voice is refused for these channel types, and while a video meeting is busy,
                // each case with its own toast and before any permission is requested.
                if (chatContext.session.getFromType() == ChannelType.FACEBOOK) {
                    ToastUtil.showShortRes(R.string.send_voice_unsupported_facebook);
                    return;
                }
                if (chatContext.session.getFromType() == ChannelType.LINE) {
                    ToastUtil.showShortRes(R.string.send_voice_unsupported_line);
                    return;
                }
                if (chatContext.session.getFromType() == ChannelType.XIAOHONGSHU) {
                    ToastUtil.showShortRes(R.string.send_voice_unsupported_xiaohongshu);
                    return;
                }
                if (chatContext.session.getFromType() == ChannelType.WX_WORK) {
                    ToastUtil.showShortRes(R.string.send_voice_unsupported_wx_work);
                    return;
                }
                if (MeetingVideoManager.getInstance().isBusy()) {
                    ToastUtil.showShort("视频通话中,无法发送语言");
                    return;
                }
                // The permission result arrives asynchronously, and only a grant clears the
                // quick-reply list and refreshes the bar. updateSendVisibility below runs right
                // away, without waiting for the result.
                inputPanel.requestRecordPermission(granted -> {
                    if (granted) {
                        searchQuickReply("");
                        updateActionBar();
                    }
                });
                updateSendVisibility();
            } else if (v == sendButton) {
                sendMessage();
            } else if (v == moreSwitch) {
                inputPanel.toggleActionsPanel();
            } else if (v == emojiSwitch) {
                inputPanel.toggleEmoticonPanel();
            } else if (v == quoteClose) {
                // The layout is hidden before updateActionBar so the bar can show again. Voice is
                // re-enabled because showQuote disabled it.
                quoteLayout.setVisibility(View.GONE);
                updateActionBar();
                quoteMsg = null;
                voiceSwitch.setEnabled(true);
            } else if (v == recommendText) {
                MessageRecommendHelper.INSTANCE.openRecommendPage(chatContext.activity, chatContext.session.getId(), chatContext.session.getVisitor().getId());
                // Closing through performClick hides the notice and clears the session's recommend
                // flag, the same way a manual close does.
                recommendClose.performClick();
            } else if (v == recommendClose) {
                recommendNotice.setVisibility(View.GONE);
                ChatSession session = SessionManager2.getInstance().findSession(chatContext.session.getId());
                if (session != null) {
                    session.showRecommendMsgNotify = false;
                }
            } else if (v == quickReplyLocal) {
                // Request codes 48 and 49 come back through onActivityResult. When a fragment is
                // present it receives the result, and it must forward the result here.
                if (chatContext.fragment != null) {
                    CommonPhrasesActivity.Companion.startFromFragment(chatContext.fragment, 48);
                } else {
                    CommonPhrasesActivity.Companion.startFromActivity(chatContext.activity, 48);
                }
            } else if (v == quickReplyServer) {
                if (chatContext.fragment != null) {
                    KnowledgeBaseActivity.Companion.startFromFragment(chatContext.fragment, 49);
                } else {
                    KnowledgeBaseActivity.Companion.startFromActivity(chatContext.activity, 49);
                }
            } else if (v == translateButton) {
                onTranslateClick();
            } else if (v == tvCategory) {
                showTemplatePopup();
            }
        }
    };

    /**
     * Tapping a quick-reply suggestion shows its HTML content in a confirmation dialog; the reply
     * is only sent after the user confirms.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final QuickReply quickReply = (QuickReply) parent.getAdapter().getItem(position);
            View alertView = LayoutInflater.from(chatContext.activity).inflate(R.layout.send_layout_alert, parent, false);
            TextView tvContent = alertView.findViewById(R.id.msg_send_tv_content);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            final TextView finalTvContent = tvContent;
            // The HTML renderer needs the text view's inner width, which is known only after
            // layout. Rendering therefore waits for the first global layout, and the listener
            // removes itself so it runs once.
            tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalTvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = finalTvContent.getWidth() - finalTvContent.getPaddingLeft() - finalTvContent.getPaddingRight();
                    ImageUrlUtil.setHtmlText(finalTvContent, quickReply.getContent(), width, false);
                }
            });
            DialogUtils.createCustomViewDialog(chatContext.activity, "发送确认", alertView, "发送", "取消", true, which -> {
                // Button index 0 is the send button. On confirm the box is cleared, the list
                // hidden and the reply sent on its own; sendQuickReply never attaches a pending
                // quote.
                switch (which) {
                    case 0:  //确定
                        inputEditText.setText(null);
                        sendButton.setSelected(false);
                        listView.setVisibility(View.GONE);
                        sendQuickReply(quickReply);
                        break;
                    default:
                        break;
                }
            });
        }
    };

    /**
     * initComponents must run before loadSessionDetail. Within it, findViews creates inputPanel,
     * which setupInput uses for the permission request, and every listener needs the views that
     * findViews looks up.
     */
    public MsgSendLayout(ChatContainer chatContainer, View view, List<ChatAction> list) {
        chatContext = chatContainer;
        rootView = view;
        actions = list;
        handler = new Handler();
        initComponents();
        loadSessionDetail();
    }

    /**
     * Fetches server-side session detail only for sessions known to SessionManager2. Only a
     * WX_WORK result leads to loadGroupMembers with its chat group id. Other channel types leave
     * groupMembers null, which keeps the @ picker closed.
     */
    private void loadSessionDetail() {
        ChatSession session = SessionManager2.getInstance().findSession(chatContext.session.getId());
        if (session == null) {
            return;
        }
        ActivityCallback<QiyukfApiBase<SessionDetailResponse>> detailCallback = new ActivityCallback<QiyukfApiBase<SessionDetailResponse>>(chatContext.activity) {
            @Override
            public void onResponse(QiyukfApiBase<SessionDetailResponse> response) {
                if (response.getResult() != null && ChannelType.typeOfValue(response.getResult().getFromType()) == ChannelType.WX_WORK) {
                    loadGroupMembers(response.getResult().getChatGroupId(), response.getResult().getFromType());
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<SessionDetailResponse>> call, Throwable t) {
                super.onFail(call, t);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<SessionDetailResponse>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectSessionRecordDetailApi(session.getId(), PrefsStore.getTokenValue()).enqueue(detailCallback);
    }

    /**
     * Stores the group's member list only when the response code is in the 2xx range and a result
     * is present. Any other outcome leaves the earlier list, or null, as it was.
     */
    private void loadGroupMembers(long chatGroupId, int fromType) {
        FragmentCallback<QiyukfApiBase<ThirdGroupInfo>> groupCallback = new FragmentCallback<QiyukfApiBase<ThirdGroupInfo>>(chatContext.fragment) {
            @Override
            public void onResponse(QiyukfApiBase<ThirdGroupInfo> response) {
                int code = response.getCode();
                if (code >= 200 && code < 300) {
                    ThirdGroupInfo info = response.getResult();
                    if (info != null) {
                        groupMembers = info.getMembers();
                    }
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<ThirdGroupInfo>> call, Throwable t) {
                super.onFail(call, t);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<ThirdGroupInfo>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getThirdGroupInfo(chatGroupId, fromType, PrefsStore.getTokenValue()).enqueue(groupCallback);
    }

    /**
     * The parameter is the cancel state. True shows the cancel layout; false shows the recording
     * layout with the volume meter or, once more than 50 seconds have passed, the countdown. From
     * 59 seconds on, the label switches to the end notice. Example: at 52 s with the finger
     * inside, the countdown replaces the volume bars.
     */
    private void setRecordingUi(boolean show) {
        boolean timeoutSoon = false;
        if (show) {
            labelVoice.setText(R.string.record_press_to_talk);
            recordingLayout.setVisibility(View.INVISIBLE);
            recordCancelLayout.setVisibility(View.VISIBLE);
        } else {
            labelVoice.setText(R.string.record_release_to_send);
            recordCancelLayout.setVisibility(View.INVISIBLE);
            recordingLayout.setVisibility(View.VISIBLE);
            if (System.currentTimeMillis() - startTime > 50000L) {
                recordVolumeLayout.setVisibility(View.INVISIBLE);
                countdownTxt.setVisibility(View.VISIBLE);
            } else {
                recordVolumeLayout.setVisibility(View.VISIBLE);
                countdownTxt.setVisibility(View.INVISIBLE);
            }
        }
        if (System.currentTimeMillis() - startTime >= 59000L) {
            timeoutSoon = true;
        }
        updateVoiceLabel(show, timeoutSoon);
    }

    /**
     * The cancel state wins over the end notice and gets a red background. Otherwise the
     * background is cleared, and the label shows either the end text formatted with
     * maxRecordSeconds or the slide-up-to-cancel hint.
     */
    private void updateVoiceLabel(boolean isCancelled, boolean isNeedEnd) {
        if (isCancelled) {
            bottomRecordTxt.setText(R.string.record_release_to_cancel);
            bottomRecordTxt.setBackgroundResource(R.drawable.desk_ysf_audio_cancel_record_red_bg);
            return;
        }
        bottomRecordTxt.setBackgroundResource(0);
        if (isNeedEnd) {
            bottomRecordTxt.setText(chatContext.activity.getString(R.string.record_end_countdown, Integer.valueOf(maxRecordSeconds)));
        } else {
            bottomRecordTxt.setText(R.string.record_move_up_to_cancel);
        }
    }

    /**
     * An empty result counts as a failure. A result is also dropped when input was disabled or the
     * box no longer holds exactly the source text, so a late answer never overwrites newer typing.
     * On success the text goes in through setInputText, and sendingText records it so that later
     * edits can be detected.
     */
    private void onTranslateResult(final TranslationResponse resp, final String source) {
        final String text = resp == null ? null : resp.getTranslatedText();
        if (TextUtils.isEmpty(text)) {
            resetTranslateState();
            ToastUtil.showShortRes(R.string.send_translate_failed);
            return;
        }
        if (inputDisabled || !TextUtils.equals(inputEditText.getText().toString(), source)) {
            resetTranslateState();
            return;
        }
        sendingText = text;
        isTranslated = true;
        setInputText(text);
        updateTranslateLabel();
    }

    private void initComponents() {
        findViews();
        bindClicks();
        setupInput();
        bindVoiceTouch();
        updateSendVisibility();
        bindKeyListener();
        // onActivityResult maps request codes back to positions in this list, so each action's
        // index must equal its list position.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setIndex(i);
            actions.get(i).setContainer(chatContext);
        }
    }

    /**
     * Creates the AMR recorder lazily on the first touch of the voice label, with the 60 second
     * limit and this class as its callback. Later touches reuse it.
     */
    private void ensureRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(chatContext.activity, RecordType.AMR, maxRecordSeconds, this);
        }
    }

    private void bindVoiceTouch() {
        labelVoice.setOnTouchListener((view, event) -> onVoiceTouch(view, event));
    }

    private void bindClicks() {
        labelText.setOnClickListener(clickListener);
        voiceSwitch.setOnClickListener(clickListener);
        emojiSwitch.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        moreSwitch.setOnClickListener(clickListener);
        quoteClose.setOnClickListener(clickListener);
        recommendText.setOnClickListener(clickListener);
        recommendClose.setOnClickListener(clickListener);
        quickReplyLocal.setOnClickListener(clickListener);
        quickReplyServer.setOnClickListener(clickListener);
        translateButton.setOnClickListener(clickListener);
        tvCategory.setOnClickListener(clickListener);
    }

    private void setupInput() {
        ConfigOptions config = SessionManager2.getConfigOptions();
        // Configured size and color apply only when positive or non-zero, so unset values keep the
        // layout defaults.
        if (config != null) {
            float size = config.textSize;
            if (size > 0.0f) {
                inputEditText.setTextSize(size);
            }
            int color = config.textColor;
            if (color != 0) {
                inputEditText.setTextColor(color);
            }
        }
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEditText.addTextChangedListener(new MentionWatcher());
        // The draft saved by onPause is restored once and then cleared from the store, so it
        // cannot come back a second time.
        String draft = PrefsStore.getDraft(chatContext.getDraftKey());
        if (!TextUtils.isEmpty(draft)) {
            inputEditText.setText(draft);
            inputEditText.setSelection(draft.length());
            PrefsStore.setDraft(chatContext.getDraftKey(), (String) null);
        }
        // Saved mode 0 reopens text input after 200 ms. Any other mode returns to voice, which
        // first needs the recording permission.
        if (PrefsStore.getInputMode() == 0) {
            MsgSendLayout self = this;
            handler.postDelayed(() -> self.openInputPanel(), 200L);
        } else {
            MsgSendLayout self = this;
            inputPanel.requestRecordPermission(granted -> self.onVoiceResult(granted));
        }
    }

    private void findViews() {
        bottomPanel = rootView.findViewById(R.id.msg_send_bottom_panel);
        labelText = rootView.findViewById(R.id.msg_send_label_text);
        voiceSwitch = rootView.findViewById(R.id.msg_send_voice_switch);
        moreSwitch = rootView.findViewById(R.id.msg_send_more_switch);
        moreBadge = rootView.findViewById(R.id.msg_send_more_badge);
        emojiSwitch = rootView.findViewById(R.id.msg_send_emoji_switch);
        sendButton = rootView.findViewById(R.id.msg_send_send_button);
        inputEditText = rootView.findViewById(R.id.msg_send_input_edit_text);
        quoteLayout = rootView.findViewById(R.id.msg_send_quote_layout);
        quoteClose = rootView.findViewById(R.id.msg_send_quote_close);
        quoteText = rootView.findViewById(R.id.msg_send_quote_text);
        quoteIcon = rootView.findViewById(R.id.msg_send_quote_icon);
        quickReplyBar = rootView.findViewById(R.id.msg_send_quick_reply_bar);
        quickReplyLocal = rootView.findViewById(R.id.msg_send_quick_reply_local);
        quickReplyServer = rootView.findViewById(R.id.msg_send_quick_reply_server);
        translateLayout = rootView.findViewById(R.id.msg_send_translate_layout);
        translateButton = rootView.findViewById(R.id.msg_send_translate_button);
        translateLabel = rootView.findViewById(R.id.msg_send_translate_label);
        tvCategory = rootView.findViewById(R.id.msg_send_tv_category);
        recommendNotice = rootView.findViewById(R.id.msg_send_recommend_notice);
        recommendText = rootView.findViewById(R.id.msg_send_recommend_text);
        recommendClose = rootView.findViewById(R.id.msg_send_recommend_close);
        labelVoice = rootView.findViewById(R.id.msg_send_label_voice);
        voiceLayout = rootView.findViewById(R.id.msg_send_voice_layout);
        bottomRecordTxt = rootView.findViewById(R.id.msg_send_bottom_record_txt);
        recordVolumeLayout = rootView.findViewById(R.id.msg_send_record_volume_layout);
        bottomRecordVoice = rootView.findViewById(R.id.msg_send_bottom_record_voice);
        bottomRecordStateIcon = rootView.findViewById(R.id.msg_send_bottom_record_state_icon);
        // The voice image's drawable must be a LevelListDrawable; onUpdateAmplitude sets its level
        // from 0 to 5.
        bottomRecordDrawable = (LevelListDrawable) bottomRecordVoice.getDrawable();
        recordCancelLayout = rootView.findViewById(R.id.msg_send_record_cancel_layout);
        countdownTxt = rootView.findViewById(R.id.msg_send_countdown_txt);
        recordingLayout = rootView.findViewById(R.id.msg_send_recording_layout);
        bottomRecordEnd = rootView.findViewById(R.id.msg_send_bottom_record_end);
        emoticonPickerView = rootView.findViewById(R.id.msg_send_emoticon_picker_view);
        actionsPanel = rootView.findViewById(R.id.msg_send_actions_panel);
        // Created here so that setupInput, which runs after findViews, can use it.
        inputPanel = new BottomLayoutHelper(chatContext.fragment, bottomPanel, this, actions);
        labelText.setVisibility(View.GONE);
        voiceSwitch.setVisibility(View.VISIBLE);

        listView = rootView.findViewById(R.id.msg_send_list_view);
        adapter = new BaseListAdapter<>(chatContext.fragment.getContext(), mDatas, new ViewHolderFactory(QuickReplyViewHolder.class));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // loadTemplates needs isAlive, which needs inputEditText, and inputEditText is assigned
        // earlier in this method.
        loadTemplates();
        updateActionBar();
    }

    /**
     * Outside means left or right of the view, or more than 40 px above its top; points below the
     * view never count. Example: a view with its left edge at x 100, 200 px wide and its top at y
     * 900: (150, 870) is inside, (150, 855) is outside, and (350, 950) is outside to the right.
     */
    private static boolean isTouchOutside(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + v.getWidth() || event.getRawY() < location[1] - 40;
    }

    private boolean isAlive() {
        // Every network callback and retry checks this first, so a detached layout or a missing
        // activity or input view turns them into no-ops.
        return !detached && chatContext != null && chatContext.activity != null && inputEditText != null;
    }

    /**
     * Matches "@" plus the member name exactly. If two picked members share a name, the first one
     * wins.
     */
    private MemberPickerDialog.Member findAtMember(String at) {
        if (atMembers == null) {
            return null;
        }
        for (MemberPickerDialog.Member item : atMembers) {
            if (TextUtils.equals(at, "@" + item.name)) {
                return item;
            }
        }
        return null;
    }

    private boolean isSameCategory(ChannelInfo first, ChannelInfo second) {
        // Only types are compared, and null never equals anything, so an unset selection is never
        // "the same".
        return first != null && second != null && TextUtils.equals(first.getType(), second.getType());
    }

    /**
     * Picking the language that is already selected only closes the popup.
     */
    private void onCategoryClick(ChannelInfo item, View view) {
        dismissPopup();
        if (isSameCategory(category, item)) {
            return;
        }
        category = item;
        // With a finished translation, switching the target category translates the original text
        // again: the box shows the original words while they are translated.
        if (isTranslated && !TextUtils.isEmpty(toTranslateText)) {
            String original = toTranslateText;
            setInputText(original);
            translate(original);
        }
    }

    /**
     * Returning true claims the whole gesture. Down starts recording. Up or cancel finishes it,
     * aborted when the finger ended outside. Move updates the cancel UI as the finger crosses the
     * outside boundary.
     */
    private boolean onVoiceTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            ensureRecorder();
            startRecord();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            pressed = false;
            stopRecord(isTouchOutside(view, event));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            pressed = false;
            onRecordCancelChanged(isTouchOutside(view, event));
        }
        return true;
    }

    private void openInputPanel() {
        inputPanel.showInputState(true);
    }

    /**
     * Same follow-up as the voice switch's permission callback: only a grant clears the
     * quick-reply list and refreshes the bar.
     */
    private void onVoiceResult(Boolean granted) {
        if (granted) {
            searchQuickReply("");
            updateActionBar();
        }
    }

    /**
     * The badge count goes to the first OpenSessionAction whose count differs, and the panel is
     * rebuilt only then, so repeated calls with the same count do no work. Example: badge 3 with a
     * current count of 0 sets 3 and calls setActions.
     */
    private void updateActionBadge(boolean showRecommend, int badge) {
        recommendNotice.setVisibility(showRecommend ? View.VISIBLE : View.GONE);
        moreBadge.setVisibility(badge <= 0 ? View.GONE : View.VISIBLE);
        for (ChatAction action : actions) {
            if (!(action instanceof OpenSessionAction)) {
                continue;
            }
            CountAction countAction = (OpenSessionAction) action;
            if (badge != countAction.getCount()) {
                countAction.setCount(badge);
                inputPanel.setActions(actions);
                break;
            }
        }
    }

    private void setInputMode(int mode) {
        inputDisabled = true;
        resetTranslateState();
        dismissPopup();
        // Records whether voice was active before everything is disabled, so that the next
        // setupInput restores the right mode.
        PrefsStore.setInputMode(labelVoice.getVisibility() == View.VISIBLE ? 1 : 0);
        inputPanel.showInputState(false);
        inputPanel.hideAllPanels();
        voiceSwitch.setEnabled(false);
        quickReplyBar.setVisibility(View.GONE);
        emojiSwitch.setEnabled(false);
        moreSwitch.setEnabled(false);
        inputEditText.setEnabled(false);
        inputEditText.setText(null);
        // Modes 1, 2, 4 and 5 each have their own hint; any other mode falls back to mode 1's.
        if (mode == 1) {
            inputEditText.setHint(R.string.send_input_hint_mode1);
        } else if (mode == 2) {
            inputEditText.setHint(R.string.send_input_hint_mode2);
        } else if (mode == 4) {
            inputEditText.setHint(R.string.send_input_hint_mode4);
        } else if (mode == 5) {
            inputEditText.setHint(R.string.send_input_hint_mode5);
        } else {
            inputEditText.setHint(R.string.send_input_hint_mode1);
        }
    }

    /**
     * Each poll re-checks liveness, and its callback also checks the request generation. A failed
     * code, a null response or a failed task ends with a toast. An unfinished task schedules the
     * next poll with count + 1. A finished task goes to onTranslateResult.
     */
    private void pollTranslate(final String taskId, final int requestId, final String source, final int count) {
        if (!isAlive()) {
            return;
        }
        ChatApi.queryAigcTask(taskId, new HttpCallback<TranslationResponse>() {
            @Override
            public void onResult(int code, final TranslationResponse resp) {
                if (!isAlive() || requestId != MsgSendLayout.this.requestId) {
                    return;
                }
                if (code != 200 || resp == null || resp.isTaskFailed()) {
                    resetTranslateState();
                    ToastUtil.showShortRes(R.string.send_translate_failed);
                    return;
                }
                if (!resp.isTaskSuccess()) {
                    retryTranslate(taskId, source, requestId, count + 1);
                    return;
                }
                isTranslating = false;
                onTranslateResult(resp, source);
            }
        });
    }

    private void loadTemplates() {
        if (!isAlive()) {
            return;
        }
        // When logged out, the list and selection are dropped and a retry is scheduled. These
        // retries count toward the same limit of five.
        if (!AccountSession.isLogin()) {
            categoryList.clear();
            category = null;
            scheduleRetry();
            return;
        }
        // Only one request at a time, and no new one once loaded, exhausted or already pending
        // retry.
        if (loading || loaded || loadError || retryScheduled) {
            return;
        }
        loading = true;
        ChatApi.getMultiLangList(new HttpCallback<List<ChannelInfo>>() {
            @Override
            public void onResult(int code, List<ChannelInfo> result) {
                loading = false;
                if (!isAlive()) {
                    return;
                }
                // On success the list is rebuilt and the retry count reset. On failure the old
                // list stays and a retry is tried; once retries are exhausted, loadError blocks
                // further loads.
                if (code == 200 && result != null) {
                    loaded = true;
                    loadError = false;
                    retryCount = 0;
                    categoryList.clear();
                    filterCategories(result);
                } else if (!scheduleRetry()) {
                    loadError = true;
                }
                // The selection is kept while its type is still listed; otherwise the first entry
                // is taken, or null. Example: previous "en" gone and list ["ja", "ko"] selects
                // "ja".
                if (!containsCategory(category)) {
                    category = categoryList.isEmpty() ? null : categoryList.get(0);
                }
                if (category == null) {
                    dismissPopup();
                    resetTranslateState();
                }
                updateActionBar();
            }
        });
    }

    /**
     * Example: "zh_CN" becomes "zh-cn", and null or empty becomes "", so the staff language and
     * server types compare under one spelling.
     */
    private String normalizeType(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        return type.replace("_", "-").toLowerCase(Locale.ROOT);
    }

    private void stopRecord(boolean aborted) {
        // setFlags(0, mask) clears only the keep-screen-on bit that startRecord set. The recorder
        // must already exist: onVoiceTouch creates it on touch down, and onPause checks it first.
        chatContext.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(aborted);
        labelVoice.setText(R.string.record_press_to_talk);
    }

    /**
     * Example: after "hola" is translated to "hello", typing "hello!" differs from sendingText, so
     * the state resets and the undo label goes away. Setting "hello" itself through setInputText
     * is ignored via the flag.
     */
    private void resetTranslateIfChanged(String text) {
        if (settingInputText) {
            return;
        }
        if ((isTranslating || isTranslated || !TextUtils.isEmpty(sendingText)) && !TextUtils.equals(text, sendingText)) {
            resetTranslateState();
        }
    }

    private void onTranslateClick() {
        if (isTranslating) {
            return;
        }
        if (isTranslated) {
            // The original must be written back before resetTranslateState, because the reset sets
            // toTranslateText to null and the box would end up empty.
            setInputText(toTranslateText);
            resetTranslateState();
            return;
        }
        String text = inputEditText.getText().toString();
        // Whitespace-only text is refused with a toast, while non-blank text is sent to
        // translation untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtil.showShortRes(R.string.send_translate_empty_input);
            return;
        }
        translate(text);
    }

    private void startRecord() {
        // Keeps the screen on while recording; stopRecord clears the flag.
        chatContext.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recording = audioRecorder.startRecord();
        cancelled = false;
        // The recording UI appears only when the recorder really started and the finger is still
        // down.
        if (!recording) {
            return;
        }
        if (!pressed) {
            return;
        }
        labelVoice.setText(R.string.record_release_to_send);
        setRecordingUi(false);
        showRecordView();
    }

    private void sendMessage() {
        // The send button hides first so a second tap cannot send twice. It comes back through
        // updateSendVisibility only when the proxy refuses the message. Content is trimmed, so
        // surrounding spaces are never sent.
        sendButton.setVisibility(View.GONE);
        String content = inputEditText.getText().toString().trim();
        IMMessage message = buildMessage(content, false);
        // Example: picked members with ids 7 "Ann" and 9 "Bo" give ext
        // {"at":"7,9","atList":[{"atId":"7","name":"@Ann"},{"atId":"9","name":"@Bo"}]}.
        // deleteCharAt drops the trailing comma, which is always present because the list is
        // non-empty here.
        if (chatContext.session.getFromType() == ChannelType.WX_WORK && content.contains("@")) {
            if (atMembers != null && atMembers.size() > 0) {
                JSONObject at = new JSONObject();
                StringBuilder atStr = new StringBuilder();
                JSONArray atArray = new JSONArray();
                for (MemberPickerDialog.Member item : atMembers) {
                    atStr.append(item.id).append(",");
                    JSONObject atOBJ = new JSONObject();
                    atOBJ.put("atId", String.valueOf(item.id));
                    atOBJ.put("name", "@" + item.name);
                    atArray.add(atOBJ);
                }
                atStr.deleteCharAt(atStr.length() - 1);
                at.put("at", atStr.toString());
                at.put("atList", atArray);
                message.setExt(at.toString());
                atMembers = null;
            }
        }
        // On success all composing state is cleared: translation, text and quote, and voice is
        // re-enabled.
        if (chatContext.proxy.sendMessage(message, false)) {
            resetTranslateState();
            inputEditText.setText("");
            quoteLayout.setVisibility(View.GONE);
            updateActionBar();
            quoteMsg = null;
            voiceSwitch.setEnabled(true);
        } else {
            updateSendVisibility();
        }
    }

    private void showRecordView() {
        voiceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Polls once a second for at most 120 attempts, about two minutes, then gives up with a
     * failure toast. A stale generation or a dead layout ends the chain silently.
     */
    private void retryTranslate(final String taskId, String source, int requestId, int count) {
        if (isAlive() && requestId == this.requestId) {
            if (count >= 120) {
                resetTranslateState();
                ToastUtil.showShortRes(R.string.send_translate_failed);
                return;
            }
            MsgSendLayout self = this;
            handler.postDelayed(() -> self.pollTranslate(taskId, requestId, source, count), 1000L);
        }
    }

    /**
     * Returns true only when a retry was actually posted; loadTemplates treats false as retries
     * being exhausted.
     */
    private boolean scheduleRetry() {
        if (!isAlive() || retryScheduled || retryCount >= 5) {
            return false;
        }
        retryCount++;
        retryScheduled = true;
        handler.postDelayed(retryLoadTemplates, 1000L);
        return true;
    }

    /**
     * Rich replies go out as a ContentNotification custom message. Plain replies go as text with
     * force set, so a pending quote is not attached. The send result is not checked, and the input
     * box is left as it is.
     */
    private void sendQuickReply(QuickReply quickReply) {
        IMMessage message;
        if (quickReply.isContentRich()) {
            ContentNotification notification = new ContentNotification();
            notification.setContent(quickReply.getContent());
            message = MessageBuilder.createCustomMessage(chatContext.session.getId(), chatContext.sessionType, notification);
        } else {
            message = buildMessage(quickReply.getContent(), true);
        }
        chatContext.proxy.sendMessage(message, false);
    }

    private void bindKeyListener() {
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back key release is consumed only when an emoji or action panel was visible.
                // isPanelShowing also closes them, so the first back closes the panels and the
                // next one reaches the activity.
                return event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && isPanelShowing();
            }
        });
    }

    /**
     * force, or no pending quote, gives a plain text message. Otherwise a quote message carries
     * both the text and a reference to the quoted message.
     */
    private IMMessage buildMessage(String content, boolean force) {
        if (quoteMsg == null || force) {
            return MessageBuilder.createTextMessage(chatContext.session.getId(), chatContext.sessionType, content);
        }
        QuoteMessageNotification quoteMessageExt = new QuoteMessageNotification();

        // The quoted id takes the form "sessionId#uuid" unless the uuid already contains "#".
        // Example: session 12 and uuid "abc" give "12#abc".
        if (quoteMsg.getUuid().contains("#")) {
            quoteMessageExt.setQuoteMsgId(quoteMsg.getUuid());
        } else {
            quoteMessageExt.setQuoteMsgId(quoteMsg.getSessionId() + "#" + quoteMsg.getUuid());
        }
        quoteMessageExt.setQuoteMsgSessionId(quoteMsg.getSessionId());
        quoteMessageExt.setMsgType(1);
        quoteMessageExt.setContent(content);
        quoteMessageExt.setSessionId(chatContext.session.getId());
        IMMessage message = MessageBuilder.createCustomMessage(chatContext.session.getId(), chatContext.sessionType, content, quoteMessageExt);
        JSONObject ext = new JSONObject();
        // The ext JSON carries a map of the quoted message under "quoteMessage", alongside the
        // notification payload.
        ext.put("quoteMessage", QuoteMessageHelper.INSTANCE.toJsonMap(quoteMsg));
        message.setExt(ext.toString());
        return message;
    }

    /**
     * null becomes "" and the cursor moves to the end. The flag is cleared only after setText
     * returns, because text watchers run synchronously inside it.
     */
    private void setInputText(String source) {
        if (source == null) {
            source = "";
        }
        settingInputText = true;
        inputEditText.setText(source);
        inputEditText.setSelection(source.length());
        settingInputText = false;
    }

    private boolean hasTemplates() {
        // Translation is offered only when logged in, a target is selected and the list is
        // non-empty.
        return AccountSession.isLogin() && category != null && !categoryList.isEmpty();
    }

    /**
     * Acts only during a recording and only when the outside state flips, so move events that stay
     * in the same region do not redraw.
     */
    private void onRecordCancelChanged(boolean outside) {
        if (!recording) {
            return;
        }
        if (cancelled == outside) {
            return;
        }
        cancelled = outside;
        setRecordingUi(outside);
    }

    private void showTranslateError(final TranslationResponse resp) {
        // Shows the server's message when present, and the generic failure text otherwise.
        final String message = resp == null ? null : resp.getErrorMsg();
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showShortRes(R.string.send_translate_failed);
            return;
        }
        ToastUtil.showShort(message);
    }

    private void updateSendVisibility() {
        // The send button replaces the more switch only in text mode with non-blank input; voice
        // mode or blank text shows the more switch instead.
        boolean voiceMode = labelVoice.getVisibility() == View.VISIBLE;
        boolean hasInput = !TextUtil.isBlank(inputEditText.getText());
        boolean showSend = !voiceMode && hasInput;
        moreSwitch.setVisibility(showSend ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(showSend ? View.VISIBLE : View.GONE);
    }

    private void showTemplatePopup() {
        if (hasTemplates() && tvCategory != null) {
            // A tap while the popup is open closes it instead of opening a second one.
            if (templatePopup != null && templatePopup.isShowing()) {
                templatePopup.dismiss();
                return;
            }
            ScrollView scrollView = new ScrollView(chatContext.activity);
            scrollView.setBackgroundResource(R.drawable.bg_input_translate_language_popup);
            scrollView.setFillViewport(false);
            LinearLayout linearLayout = new LinearLayout(chatContext.activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            int dp = ScreenUtil.dpToPx(4.0f);
            linearLayout.setPadding(0, dp, 0, dp);

            for (ChannelInfo channelInfo : categoryList) {
                linearLayout.addView(createCategoryView(channelInfo));
            }

            scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
            int listWidth = ScreenUtil.dpToPx(168.0f);
            // The width is measured exactly at 168 dp and the height unbounded, giving the natural
            // content height. That height is then capped at the smaller of 280 dp and the screen
            // height minus 120 dp.
            scrollView.measure(View.MeasureSpec.makeMeasureSpec(listWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
            int listHeightMax = ScreenUtil.dpToPx(280.0f);
            int minus = ScreenUtil.dpToPx(120.0f);
            int screenHeight = ScreenUtil.getScreenHeight();
            int height = Math.min(listHeightMax, screenHeight - minus);
            int listHeight = Math.min(scrollView.getMeasuredHeight(), height);
            templatePopup = new PopupWindow(scrollView, listWidth, listHeight, false);
            templatePopup.setTouchable(true);
            templatePopup.setOutsideTouchable(false);
            // Mode 2 is INPUT_METHOD_NOT_NEEDED and 48 is SOFT_INPUT_ADJUST_NOTHING, so the popup
            // neither takes the keyboard nor resizes the window.
            templatePopup.setInputMethodMode(2);
            templatePopup.setSoftInputMode(48);
            templatePopup.setBackgroundDrawable(new ColorDrawable(0));
            // showAsDropDown places the popup below its anchor, and these offsets align the right
            // edges and lift it above the anchor with a 2 dp gap. Example: anchor 90 by 60 px,
            // popup 504 by 300 px and 2 dp = 6 px give x -414 and y -366.
            int xOffset = tvCategory.getWidth() - listWidth;
            int yOffset = (-tvCategory.getHeight()) - listHeight - ScreenUtil.dpToPx(2.0f);
            templatePopup.showAsDropDown(tvCategory, xOffset, yOffset);
        }
    }

    private void resetTranslateState() {
        // Incrementing first invalidates any request or poll in flight before the fields are
        // cleared.
        requestId++;
        toTranslateText = null;
        sendingText = null;
        isTranslating = false;
        isTranslated = false;
        updateTranslateLabel();
    }

    private void updateActionBar() {
        // Every bar refresh doubles as a retry point for template loading.
        if (!loaded && !loading && !loadError) {
            loadTemplates();
        }
        boolean showLocal = AdminPreferences.isCommonPhrasesSwitch();
        boolean showServer = AdminPreferences.isKnowledgeBaseSwitch();
        boolean showTranslate = hasTemplates();
        // The bar is hidden, and the popup closed, when nothing is enabled, input is disabled,
        // quick-reply suggestions are showing or a quote is open. Otherwise each entry shows
        // according to its own switch.
        if (!showLocal && !showServer && !showTranslate) {
            quickReplyBar.setVisibility(View.GONE);
            dismissPopup();
            return;
        }
        if (inputDisabled) {
            quickReplyBar.setVisibility(View.GONE);
            dismissPopup();
            return;
        }
        if (listView.getVisibility() == View.VISIBLE) {
            quickReplyBar.setVisibility(View.GONE);
            dismissPopup();
            return;
        }
        if (quoteLayout.getVisibility() == View.VISIBLE) {
            quickReplyBar.setVisibility(View.GONE);
            dismissPopup();
            return;
        }
        quickReplyBar.setVisibility(View.VISIBLE);
        quickReplyServer.setVisibility(showServer ? View.VISIBLE : View.GONE);
        quickReplyLocal.setVisibility(showLocal ? View.VISIBLE : View.GONE);
        translateLayout.setVisibility(showTranslate ? View.VISIBLE : View.GONE);
    }

    private void hideRecordView() {
        voiceLayout.setVisibility(View.GONE);
    }

    private void searchQuickReply(final String keywords) {
        // With the feature off the list is always hidden. Keywords are trimmed; empty ones or
        // those longer than 16 characters hide the list without a query, and others request up to
        // 20 results.
        if (!AdminPreferences.isQuickReplySwitch()) {
            listView.setVisibility(View.GONE);
            return;
        }
        final String keyword = keywords.trim();
        // the tag marks the newest keyword so that stale results are dropped
        inputEditText.setTag(keyword);
        if (TextUtils.isEmpty(keyword) || keyword.length() > 16) {
            listView.setVisibility(View.GONE);
        } else {
            NIMClient.getService(QuickReplyService.class).queryQuickReply(keyword, 20).setCallback(new RequestCallbackWrapper<List<QuickReply>>() {
                @Override
                public void onResult(int code, List<QuickReply> result, Throwable exception) {
                    // Results count only if the query succeeded and its keyword is still the
                    // newest tag. Clearing the tag afterwards also drops a duplicate late answer
                    // for the same keyword.
                    if (code == 200 && keyword.equals(inputEditText.getTag())) {
                        MsgSendLayout.this.showQuickReplies(result, keyword);
                        MsgSendLayout.this.updateActionBar();
                        inputEditText.setTag(null);
                    }
                }
            });
        }
    }

    private void showQuickReplies(List<QuickReply> quickReplies, String keyword) {
        mDatas.clear();
        mDatas.addAll(quickReplies);
        if (mDatas.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // The list shows at most three rows. Example: five results with a 48 px item height
            // give a 144 px list that scrolls.
            int item = Math.min(mDatas.size(), 3);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (int) (chatContext.activity.getResources().getDimension(R.dimen.send_quick_reply_item_height) * ((float) item));
            listView.setLayoutParams(params);
            adapter.setHost(keyword);
            adapter.notifyDataSetChanged();
            return;
        }
        listView.setVisibility(View.GONE);
    }

    private boolean containsCategory(ChannelInfo target) {
        // A null target is never contained, which makes loadTemplates pick a fresh selection.
        if (target == null) {
            return false;
        }
        for (ChannelInfo item : categoryList) {
            if (TextUtils.equals(item.getType(), target.getType())) {
                return true;
            }
        }
        return false;
    }

    private void translate(final String source) {
        // A missing target type fails at once with a toast. Otherwise the state becomes
        // translating, which updateTranslateLabel shows by disabling the button, and the new
        // generation is captured for the callback.
        if ((category == null) || TextUtils.isEmpty(category.getType())) {
            ToastUtil.showShortRes(R.string.send_translate_failed);
            return;
        }
        toTranslateText = source;
        sendingText = null;
        isTranslating = true;
        isTranslated = false;
        final int requestId = ++this.requestId;
        updateTranslateLabel();
        ChatApi.translate(source, category.getType(), new HttpCallback<TranslationResponse>() {
            @Override
            public void onResult(int code, final TranslationResponse resp) {
                if (!isAlive() || requestId != MsgSendLayout.this.requestId) {
                    return;
                }
                if (code != 200 || resp == null || !resp.isSuccess()) {
                    resetTranslateState();
                    showTranslateError(resp);
                    return;
                }
                // The server can answer with a task id instead of text. Polling then starts at
                // count 0, one second later.
                if (resp.needPolling()) {
                    retryTranslate(resp.getTaskId(), source, requestId, 0);
                    return;
                }
                isTranslating = false;
                onTranslateResult(resp, source);
            }
        });
    }

    /**
     * Builds one 40 dp popup row with 16 dp side padding. The selected language gets a distinct
     * text color, and a tap goes to onCategoryClick.
     */
    private TextView createCategoryView(ChannelInfo item) {
        TextView view = new TextView(chatContext.activity);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        view.setTextSize(14.0f);
        view.setText(item.getDisplayName());
        view.setPadding(ScreenUtil.dpToPx(16.0f), 0, ScreenUtil.dpToPx(16.0f), 0);
        view.setTextColor(isSameCategory(category, item) ? -13402369 : -13421773);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, ScreenUtil.dpToPx(40.0f)));
        view.setOnClickListener(v -> onCategoryClick(item, v));
        return view;
    }

    private void updateTranslateLabel() {
        if (translateLabel == null || translateButton == null) {
            return;
        }
        // Three states: translating disables the button, translated offers undo, and idle offers
        // translation.
        if (isTranslating) {
            translateLabel.setText(R.string.send_translate_translating);
            translateButton.setEnabled(false);
        } else if (isTranslated) {
            translateLabel.setText(R.string.send_translate_undo);
            translateButton.setEnabled(true);
        } else {
            translateLabel.setText(R.string.send_translate_label);
            translateButton.setEnabled(true);
        }
    }

    private void dismissPopup() {
        if (templatePopup != null && templatePopup.isShowing()) {
            templatePopup.dismiss();
        }
    }

    private void filterCategories(List<ChannelInfo> result) {
        // Skips null and disabled entries and the staff's own language. Example: staff language
        // "en_US" skips an "en-us" entry.
        String accountType = normalizeType(SessionManager2.getCorpSettingManager().getStaffLanguage());
        for (ChannelInfo item : result) {
            if (item == null || !item.isEnabled() || TextUtils.equals(normalizeType(item.getType()), accountType)) {
                continue;
            }
            categoryList.add(item);
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hide(inputEditText);
    }

    /** Hides the keyboard and any open emoji or action panel (the message list was touched). */
    public void hideInputPanel() {
        hideKeyboard();
        inputPanel.hideAllPanels();
    }

    public boolean isRecording() {
        // false until the first voice touch has created the recorder.
        return audioRecorder != null && audioRecorder.isRecording();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; anything else, cancel included, is ignored.
        if (resultCode != -1) {
            return;
        }

        if (requestCode == 48) {
            QuickReply quickReplyText = (QuickReply) data.getSerializableExtra("RESULT_CONTENT");
            boolean sendDirectly = data.getBooleanExtra("RESULT_CONTENT_SEND", false);
            resetTranslateState();
            // A direct send bypasses the box. Otherwise the reply's text replaces the box with the
            // cursor at the end. In both cases the translation state is reset first.
            if (sendDirectly) {
                sendQuickReply(quickReplyText);
            } else {
                String text = quickReplyText.getContent();
                inputEditText.setText(text);
                inputEditText.setSelection(text.length());
            }
        } else if (requestCode == 49) {
            String text = data.getStringExtra("KNOWLEDGE_SEND_CONTENT");
            // Knowledge content is always sent as a ContentNotification custom message.
            ContentNotification notification = new ContentNotification();
            notification.setContent(text);
            IMMessage message = MessageBuilder.createCustomMessage(chatContext.session.getId(), chatContext.sessionType, notification);
            chatContext.proxy.sendMessage(message, false);
        } else if (requestCode == 41) {
            List results = (List) data.getExtras().getSerializable("MESSAGE_RECOMMEND_RESULT_DATA");
            MessageRecommendHelper.INSTANCE.sendRecommendMessages(chatContext, results);
        } else {
            // the action index is packed into the second byte of the request code
            int actionRequest = requestCode << 16 >> 24;
            // Example: request code 0x0305 gives actionRequest 3 and index 2, and the action
            // receives 5 from the low byte. A second byte of 0 means no action. The arithmetic
            // shift makes byte values of 128 and up negative, and the range check below rejects
            // them.
            if (actionRequest != 0) {
                int actionIndex = actionRequest - 1;
                if (actionIndex < 0 | actionIndex >= actions.size()) {
                    Logger.d("MsgSendLayout", "request code out of actions' range");
                    return;
                }
                ChatAction action = actions.get(actionIndex);
                if (action != null) {
                    action.onActivityResult(requestCode & 255, resultCode, data);
                }
            }
        }
    }

    public void onDetach() {
        // Makes isAlive false, drops in-flight translations via the generation bump, and cancels
        // every handler loop and retry so nothing touches views after detach.
        detached = true;
        requestId++;
        handler.removeCallbacks(typingNotifier);
        handler.removeCallbacks(titleUpdater);
        handler.removeCallbacks(retryLoadTemplates);
        retryScheduled = false;
        dismissPopup();
    }

    @Override
    public void insertText(String text) {
        Editable mEditable = inputEditText.getText();
        // "/DEL" is turned into a delete key press, so removing a character follows normal key
        // handling.
        if (text.equals("/DEL")) {
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = inputEditText.getSelectionStart();
            int end = inputEditText.getSelectionEnd();
            start = start < 0 ? 0 : start;
            end = end < 0 ? 0 : end;
            // A reversed selection is normalized. Example: selection 5 to 2 replaces the range
            // 2..5 and puts the cursor at 2 plus the text length. A negative position, meaning no
            // selection, is treated as 0, so the text goes in at the start.
            if (start <= end) {
                mEditable.replace(start, end, text);
            } else {
                mEditable.replace(end, start, text);
            }
            inputEditText.setSelection(Math.min(end, start) + text.length());
        }
    }

    public void showQuote(IMMessage message) {
        // The bar is hidden while the quote is open, and the preview is bound. Input switches to
        // text, and voice stays disabled until the quote is closed or a message is sent.
        quoteLayout.setVisibility(View.VISIBLE);
        updateActionBar();
        quoteMsg = message;
        QuoteMessageHelper helper = QuoteMessageHelper.INSTANCE;
        helper.bindQuote(chatContext.activity, helper.toQuoteInfo(message), quoteText, quoteIcon);
        inputPanel.showInputState(true);
        updateSendVisibility();
        voiceSwitch.setEnabled(false);
    }

    public void onPause() {
        // An open recording is stopped as aborted, so nothing is sent. The draft is saved even
        // when empty, which clears the stored one. The mode is saved only while input is enabled,
        // since setInputMode already stored it otherwise.
        if (audioRecorder != null) {
            stopRecord(true);
        }
        PrefsStore.setDraft(chatContext.getDraftKey(), inputEditText.getText().toString());
        if (!inputDisabled) {
            PrefsStore.setInputMode(labelVoice.getVisibility() != View.VISIBLE ? 0 : 1);
        }
        handler.removeCallbacks(typingNotifier);
    }

    public void updateActionsState(int badge, boolean showRecommend) {
        MsgSendLayout self = this;
        // Posted so the update runs on the handler's thread even when the caller is on another
        // thread.
        handler.post(() -> self.updateActionBadge(showRecommend, badge));
    }

    public void onResume() {
        detached = false;
        handler.post(typingNotifier);
        updateActionBar();
    }

    public void onInputModeChanged(final int mode) {
        MsgSendLayout self = this;
        // Applied after a 200 ms delay through the handler rather than right away.
        handler.postDelayed(() -> self.setInputMode(mode), 200L);
    }

    public void setContainer(ChatContainer container, ChatCustomization chatCustomization) {
        // Only the container is kept; the customization argument is not stored.
        chatContext = container;
    }

    @Override
    public void onRecordCancel() {
        hideRecordView();
    }

    @Override
    public void onRecordFail() {
        // Shows the failure state for one second, then restores the recording icon, text and
        // padding and hides the recording view.
        bottomRecordVoice.setVisibility(View.GONE);
        bottomRecordStateIcon.setImageResource(R.drawable.desk_ysf_recording_alert);
        bottomRecordTxt.setText(R.string.record_failed);
        int p0 = ScreenUtil.dpToPx(25.0f);
        int p1 = ScreenUtil.dpToPx(5.0f);
        bottomRecordTxt.setPadding(p0, p1, p0, p1);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                bottomRecordVoice.setVisibility(View.VISIBLE);
                bottomRecordStateIcon.setImageResource(R.drawable.desk_ysf_recording_mic);
                bottomRecordTxt.setText(R.string.record_release_to_cancel);
                int p0 = ScreenUtil.dpToPx(5.0f);
                int p1 = ScreenUtil.dpToPx(5.0f);
                bottomRecordTxt.setPadding(p0, p1, p0, p1);
                hideRecordView();
            }
        };
        handler.postDelayed(runnable, 1000L);
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        hideRecordView();
        // Hides the view and lets the recorder finish the recording at the limit, passing true and
        // the reported time.
        audioRecorder.handleEndRecord(true, maxTime);
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onRecordSuccess(File audioFile, long length, RecordType recordType) {
        hideRecordView();
        // The recorded file and its length become an audio message for the current session.
        IMMessage audio = MessageBuilder.createAudioMessage(chatContext.session.getId(), chatContext.sessionType, audioFile, length);
        chatContext.proxy.sendMessage(audio, false);
    }

    @Override
    public void onUpdateAmplitude(int amp) {
        // amp is divided by 100 in integer arithmetic before log10. Example: 10000 gives
        // log10(100) = 2, then 40 / 7.37 = 5.4, so level 5; 1000 gives level 2. Below 100 the log
        // is -Infinity, and Math.max clamps the result to 0.
        int level = Math.min(5, (int) ((int) (Math.log10(amp / 100) * 20.0) / 7.3733335f));
        bottomRecordDrawable.setLevel(Math.max(0, level));
        // Example: 52 s elapsed leaves 8, so the countdown shows 7. At 59 s, 1 is left, and the
        // end view appears with the end label.
        long surplusTime = (long) maxRecordSeconds - (System.currentTimeMillis() - startTime) / 1000L;
        if (surplusTime < 11L) {
            if (surplusTime > 1L) {
                recordVolumeLayout.setVisibility(View.INVISIBLE);
                countdownTxt.setVisibility(View.VISIBLE);
                bottomRecordEnd.setVisibility(View.INVISIBLE);
                countdownTxt.setText(String.valueOf(surplusTime - 1L));
            } else {
                recordVolumeLayout.setVisibility(View.INVISIBLE);
                countdownTxt.setVisibility(View.INVISIBLE);
                bottomRecordEnd.setVisibility(View.VISIBLE);
                updateVoiceLabel(recordCancelLayout.getVisibility() == View.VISIBLE, true);
            }
        } else {
            recordVolumeLayout.setVisibility(View.VISIBLE);
            countdownTxt.setVisibility(View.INVISIBLE);
            bottomRecordEnd.setVisibility(View.INVISIBLE);
        }
    }

    public void onConfigChanged(ChatCustomization chatCustomization) {
    }

    public void reEditMessage(IMMessage message) {
        if (message == null) {
            return;
        }
        // Translation is reset before the message content is put back, with the cursor at the end.
        resetTranslateState();
        String content = message.getContent();
        inputEditText.setText(content);
        inputEditText.setSelection(content.length());
    }

    public boolean isPanelShowing() {
        // Checking also closes both panels as a side effect, so callers that only want the state
        // still hide them.
        boolean showing = (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE)
                || (actionsPanel != null && actionsPanel.getVisibility() == View.VISIBLE);
        inputPanel.hideAllPanels();
        return showing;
    }
}
