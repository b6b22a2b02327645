/*
 * Lets the user answer a friend-wanted message by voice inside a chat cell: hold the record button
 * to record, tap the strip to hear it back, and tap the text to send. initView inflates the
 * layout, asks for microphone access, creates the one AudioRecorder and points every listener at
 * this object. refresh then copies the message fields into the cell, and updateStateViews picks
 * the answered look from status. Recording runs from onTouch through startRecording and
 * finishRecording, where stopRecorder fills voiceTime, voiceFilePath and voiceLengthText. Sending
 * runs uploadVoiceFile then postAnswer, which on success sets answered and posts an ObjectEvent on
 * the default EventBus.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.audio.AudioPlayManager;
import com.obvanor.hi7.foundation.audio.AudioRecorder;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.foundation.widget.ProgressDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.event.ObjectEvent;
import com.obvanor.hi7.hi7client.bottle.SyncManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.Permissions;
import com.obvanor.hi7.hi7client.entity.SyncHelloMesEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedVoiceMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class FriendWantedSendVoiceCell extends FriendWantedTipCell implements View.OnTouchListener {// 友情通缉录音

	public static final int MESSAGE_TYPE_VOICE = 2;
	private static final float VOICE_MAX_DURATION = 60.0F;
	private Button recordButton;
	private TextView contentView;
	/** 录音的时长 */
	private TextView voiceLengthView;
	/**
	 * voiceFilePath is written both by updateStateViews, with the resolved path from the message,
	 * and by stopRecorder, with the local recording. Whichever ran last is the one played and
	 * uploaded.
	 */
	private String voiceFilePath, voiceLengthText, voiceContent;
	private FrameLayout uploadSuccessLayout;
	private ImageView voiceAnimationView;
	/** 录制完声音播放动画 */
	private AnimationDrawable voiceAnimation;
	/** 消息类型 */
	private int type;
	/** 消息状态值 : 1->已回答，2->通缉回答状态（被打赏），3->通缉问题不合适 */
	private int status;
	/** 通缉令id */
	private String wantedId;
	/** 标记录音是否已经回答 */
	private boolean answered = false;
	private ProgressDialog progressDialog;
	/** 录音的时长，单位为S */
	private int voiceTime;

	/**
	 * False from the start of playVoice until the player reports completion; onClick reads it to
	 * stop a running animation before replaying.
	 */
	boolean readyToPlay = true;
	private FriendWantedVoiceMessage voiceMessage;
	/**应答用户id*/
	private String candidatesUserId;
	/**发布者用户id*/
	private String publishUserId;

	private AudioRecorder audioRecorder;

	public FriendWantedSendVoiceCell(Context context, int type) {
		super(context, type);
	}

	@NonNull
	@Override
	protected ViewGroup initView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
		// The voice layout is inflated into the parent's group, so the ids looked up in bindViews
		// must exist in that combined tree.
		ViewGroup viewGroup = super.initView(context, attrs, defStyle, styleRes);
		View.inflate(context, R.layout.item_chat_cell_friend_wanted_send_voice, viewGroup);
		// The permission result is only logged, so a denial does not stop the cell from being
		// built; recording then depends on audioRecorder.record failing on its own.
		requestPermissions();
		audioRecorder = new AudioRecorder(null);
		bindViews(viewGroup);
		return viewGroup;
	}

	private void requestPermissions() {
		Permissions.PermissionCallback callback = new Permissions.PermissionCallback() {
			@Override
			public void onResult(boolean granted) {
				if (!granted) {
					com.orhanobut.logger.Logger.i("权限问题：" + granted);
				}
			}
		};
		// The callback is the one above, which logs only when access is refused.
		Permissions.requestMicrophone(callback);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	private void bindViews(ViewGroup viewGroup) {
		recordButton = (Button) viewGroup.findViewById(R.id.btn_star_recorded);
		contentView = (TextView) viewGroup.findViewById(R.id.txt_content);
		voiceLengthView = (TextView) viewGroup.findViewById(R.id.tv_voice_length);
		uploadSuccessLayout = (FrameLayout) viewGroup.findViewById(R.id.ll_upload_recorded_success);
		voiceAnimationView = (ImageView) viewGroup.findViewById(R.id.iv_send_voice_animation);
		voiceAnimationView.setImageResource(R.drawable.chat_send_voice_play);
		// The drawable set just above must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		voiceAnimation = (AnimationDrawable) voiceAnimationView.getDrawable();
		if (voiceAnimation.isRunning()) {
			voiceAnimation.stop();
		}

		// The record button also reaches onClick, but onClick has no case for its id, so its
		// clicks do nothing there.
		recordButton.setOnClickListener(this);
		recordButton.setOnTouchListener(this);
		contentView.setOnClickListener(this);
		uploadSuccessLayout.setOnClickListener(this);
	}

	@Override
	protected void refresh() {
		super.refresh();
		if (message != null) {
			// The content must be a FriendWantedVoiceMessage or the cast throws; with no message,
			// every field keeps its earlier value.
			voiceMessage = (FriendWantedVoiceMessage) message.getContent();
			voiceContent = voiceMessage.getContnet();
			status = voiceMessage.getStatus();
			wantedId = voiceMessage.getWantedId();
			type = voiceMessage.getType();
			candidatesUserId = voiceMessage.getCandidatesUserId();
			publishUserId = voiceMessage.getPublishUserId();
			updateStateViews();

		}
	}

	private void updateStateViews() {
		// get(1) needs at least two entries in the returned list, or it throws
		// IndexOutOfBoundsException.
		ArrayList<String> voiceLengthAndUrl = parseMessage(voiceContent, "voice");// voiceLengthAndUrl包含，第一项为录音时长,第二项为录音路径
		voiceFilePath = BusinessRequest.resolveImageUrl(voiceLengthAndUrl.get(1));
		voiceLengthView.setText(voiceLengthAndUrl.get(0));

		// Any status other than 1, 2 or 3 leaves the views and the answered flag as they already
		// were.
		switch (status) {
			case 1 :// 已回答
				contentView.setText(getResources().getString(R.string.voice_upload_success));
				recordButton.setVisibility(View.GONE);
				uploadSuccessLayout.setVisibility(View.VISIBLE);
				answered = true;
				break;
			case 2 :// 通缉回答状态（被打赏）
				contentView.setText(getResources().getString(R.string.voice_upload_send_agree));
				recordButton.setVisibility(View.GONE);
				uploadSuccessLayout.setVisibility(View.VISIBLE);
				answered = true;
				break;
			case 3 :// 通缉问题不合适
				contentView.setText(getResources().getString(R.string.voice_upload_send_refuse));
				contentView.setTextColor(getResources().getColor(R.color.white));
				contentView.setBackgroundResource(R.color.w3);
				recordButton.setVisibility(View.GONE);
				uploadSuccessLayout.setVisibility(View.VISIBLE);
				answered = true;
				break;
			default :
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_upload_recorded_success :
				if (!readyToPlay) {
					voiceAnimation.stop();// 正在播放时先停止播放动画，然后播放语音
				}
				playVoice();
				break;
			case R.id.txt_content :
				if (answered) {// 已回答时：状态为2则发送提示，否则关闭当前页面
					if (status == 2) {
						sendRemarkNotice(publishUserId);
					} else {
						ActivityManager.getActivityManager().getTopActivity().finish();
					}
				} else {
					// Not yet answered, so a random hello question becomes the answer text sent
					// with the recording.
					String question = randomQuestion();
					sendVoiceAnswer(question);
				}
				break;
		}

	}

	/**
	 * 同步中的hello消息列表中随机取一条问题
	 */
	private String randomQuestion() {
		String question;
		List<SyncHelloMesEntity> messages = SyncManager.getInstance().queryHelloMessages(MESSAGE_TYPE_VOICE);
		if (messages == null || messages.size() == 0) {
			question = getResources().getString(R.string.voice_upload_send_question_null);
		} else {
			Random random = new Random();
			// nextInt(size) yields 0 to size minus 1; with 3 messages the index is 0, 1 or 2.
			int index = random.nextInt(messages.size());
			question = messages.get(index).getContent();
		}
		return question;
	}

	/**
	 * 回答已经录制完的声音，此处是点击发送
	 */
	private void sendVoiceAnswer(String voiceAnswer) {
		// The path must name an existing file; otherwise only a toast appears and no dialog or
		// request starts.
		if (FileUtils.isExists(voiceFilePath)) {
			// The dialog is kept in a field so that both request callbacks can close it.
			progressDialog = new ProgressDialog();
			progressDialog.show();
			uploadVoiceFile(new File(voiceFilePath), voiceAnswer);
		} else {
			ToastHelper.showToast(getResources().getString(R.string.voice_upload_null));
		}
	}

	/**
	 * 上传语音文件
	 * @param file 上传语音的本地文件
	 * @param voiceAnswer 上传语音文件的回答答案
	 */
	private void uploadVoiceFile(File file, final String voiceAnswer) {
		BusinessRequest request = ApiRequests.uploadWantedRequest(file);
		request.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest request, Object value) {
				com.orhanobut.logger.Logger.i("录音上传成功");
				AnalyticsManager.getInstance().onEvent("通缉令流程", "提交录音按钮");
				JSONObject result = (JSONObject) value;
				// The returned url is passed straight on to postAnswer as the sound address.
				String url = result.optString("url");// 获取回包中的url
				postAnswer(url, voiceAnswer);
			}

			@Override
			public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object value) {
				com.orhanobut.logger.Logger.i("录音上传失败");
				ToastHelper.showToast(exception.getMessage());
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.close();
				}
			}
		});
		request.execute();
	}

	/**
	 * 提交回答相关数据
	 * @param soundUrl 声音地址
	 * @param answer 回答内容
	 */
	private void postAnswer(String soundUrl, String answer) {
		// voiceTime comes from the last successful stopRecorder and is still 0 if no recording was
		// made in this cell.
		BusinessRequest request = ApiRequests.saveWantedAnswerRequest(soundUrl, answer, voiceTime, wantedId);
		request.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest request, Object value) {
				ToastHelper.showToast("回答成功");
				answered = true;// 标记已回答
				contentView.setText(getResources().getString(R.string.voice_upload_success));
				// The animation is stopped only when the dialog was still visible, so an already
				// closed dialog leaves it running.
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.close();
					voiceAnimation.stop();
				}
				// Subscribers get this cell as payload and a single boolean true under the key
				// "RESULT_KEY_ANSWER_COMPLETE".
				org.greenrobot.eventbus.EventBus.getDefault().post(new ObjectEvent(FriendWantedSendVoiceCell.this, "RESULT_KEY_ANSWER_COMPLETE", true));
			}

			@Override
			public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object value) {
				ToastHelper.showToast(exception.getMessage());
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.close();
					voiceAnimation.stop();
				}
			}
		});
		request.execute();
	}

	/**
	 * 播放声音
	 */
	private void playVoice() {
		if (!TextUtils.isEmpty(voiceFilePath)) {
			readyToPlay = false;
			AudioPlayManager.getInstance().playAudio(voiceFilePath);
			voiceAnimation.start();// 语音开始播放时候，开始动画
			// The listener is registered after playback is requested, and each call replaces the
			// listener from the call before.
			AudioPlayManager.getInstance().setPlayerListener(new AudioPlayManager.PlayerListener() {
				@Override
				public void onCompleted(int totalTime) {
					voiceAnimation.stop();
					readyToPlay = true;
				}
			});
		} else {
			ToastHelper.showToast(getResources().getString(R.string.play_error));
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :// 按住事件发生后执行代码的区域
				startRecording();
				break;
			case MotionEvent.ACTION_UP :// 松开事件发生后执行代码的区域
			case MotionEvent.ACTION_CANCEL :
				finishRecording();
				break;
		}
		// Returning false leaves the event unconsumed, so the button still handles it as it
		// normally would, click included.
		return false;
	}

	/**
	 * 录音完成之后的页面转换
	 */
	private void finishRecording() {
		// Clearing the selection here is what lets the next press flip it back to selected in
		// startRecording.
		recordButton.setSelected(false);
		if (!stopRecorder()) {// 停止录音
			logInitFailure();
		} else {
			showRecordedState();
		}
	}

	/**
	 * 显示录制完成之后的状态
	 */
	private void showRecordedState() {
		recordButton.setVisibility(View.GONE);
		uploadSuccessLayout.setVisibility(View.VISIBLE);
		voiceAnimation.stop();
		voiceLengthView.setText(voiceLengthText);
	}

	/**
	 * 释放资源录音器
	 */
	private void releaseRecorder() {
		audioRecorder.release();
	}

	/**
	 * <p>
	 * 停止录音,并返回一个boolean变量 录制成功返回true,失败返回false</br> 可能的录音失败的原因有：1.录音太短</br>2.录音出错</br>3.其他
	 * </p>
	 * @return 录制成功返回true,失败返回false
	 */
	private Boolean stopRecorder() {
		try {
			audioRecorder.stop();// stop之后才能获得到录音时长
			voiceTime = (int) audioRecorder.getVoiceTime();
			// Durations of 1 or less after the int cast are rejected, so 1 is refused and 2
			// passes. voiceFilePath and voiceLengthText then keep their earlier values.
			if (voiceTime <= 1) {
				ToastHelper.showToast(getResources().getString(R.string.voice_to_short));
				return false;
			}
			voiceFilePath = audioRecorder.getCurrentFilePath();
			voiceLengthText = String.format(getResources().getString(R.string.send_voice_length), voiceTime);
			ToastHelper.showToast("录音成功");
			com.orhanobut.logger.Logger.i("录音的时长：" + voiceLengthText + ",录音文件的地址：" + voiceFilePath);

		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 开始录制声音
	 */
	private void startRecording() {
		// Selection flips on every press, and recording starts only when the flip lands on
		// selected. Release clears the selection in finishRecording, so every press starts a
		// recording.
		recordButton.setSelected(!recordButton.isSelected());
		
		if (recordButton.isSelected()) {
			
			// The recordings go into the voice cache directory of the current session account, set
			// again before every recording.
			audioRecorder.setDir(SessionManager.getInstance().getAccount().getVoiceCacheDir());

			if (!audioRecorder.record()) {// 开始录音
				logInitFailure();
			} else {
				ToastHelper.showToast("录音开始...");
				com.orhanobut.logger.Logger.i("初始化成功");
			}
		}
	}

	private void logInitFailure() {
		com.orhanobut.logger.Logger.i("初始化失败");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The recorder was created only once in initView, so it is released here when the view
		// leaves the window.
		releaseRecorder();
		com.orhanobut.logger.Logger.i("onDetachedFromWindow View销毁的时候释放了资源");
	}

}
