/*
 * Connects a Unity game to a remote photo store. Upload, copy, delete and query each first fetch a
 * signature from Config.signUrl through GetSignTask, then hand a signed task to the shared upload
 * manager. The task listeners post their results to the main thread and report them through
 * Unity3DCallback; upload and delete also confirm with the server through a second HttpPost.
 * Downloads use one of two downloaders, chosen by URL, and keep a listener per URL so they can be
 * cancelled. The create methods must run first, and setAccount supplies the account and role ids
 * placed into every request URL.
 */
package com.velvenia.storage;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileCopyTask;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.FileStatTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStorage {
	/**
	 * Shared by upload, copy, delete and query, which call it without a null check, so
	 * createUploadManager must run before any of them.
	 */
	public UploadManager mFileUploadManager = null;
	public Const.FileType mFileType = Const.FileType.Photo;

	/**
	 * Persistence ids handed to the upload manager and to the two downloaders respectively.
	 */
	public String persistenceId_upload = "sdophoto_upload";
	public String persistenceId_download = "sdophoto_download";
	public String persistenceId_download_XN = "sdophoto_download_XN";

	/**
	 * Defaults used in request URLs until setAccount replaces them; mSessionKey is sent as the
	 * sign parameter of the delete and confirmation requests.
	 */
	public String mAccountId = "0";
	public int mAccountTime = 0;
	public String mSessionKey = "";
	public String mRoleId = "";
	String result = null;

	/**
	 * Handler on the main looper; SDK listener callbacks post their Unity callbacks and dialog
	 * updates here instead of running them on the callback's own thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Builds the manager once; later calls keep the first instance, so changing mFileType or
	 * persistenceId_upload afterwards has no effect on it.
	 */
	public void createUploadManager() {
		if (mFileUploadManager == null) {
			mFileUploadManager = new UploadManager(UnityPlayer.currentActivity,
					String.valueOf(Config.appid), mFileType, persistenceId_upload);
		}
	}

	public void setAccount(String accountId, int time, String sessionKey,
			String roleId) {
		this.mAccountId = accountId;
		this.mAccountTime = time;
		this.mSessionKey = sessionKey;
		this.mRoleId = roleId;
	}

	/**
	 * Most recent upload task, kept so pause, resume and cancel can address it by task id; each
	 * new upload replaces it.
	 */
	PhotoUploadTask imgUploadTask = null;

	/**
	 * Shows the dialog, requests an upload signature, then starts a PhotoUploadTask. Every failure
	 * path reports ERROR_FAIL with empty id and url and hides the dialog, while success continues
	 * into OnUploadSuccess.
	 */
	public void upload(final String filePath, final String extraData) {
		showProgressDialog();

		String url = Config.signUrl + "upload?accountid=" + mAccountId
				+ "&roleid=" + mRoleId;

		new GetSignTask(url, new GetSignTask.OnGetSignListener() {
			public void onSign(String sign, String date) {
				if (sign == null || sign.isEmpty()) {
					Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL, "", "",
							extraData);
					hideProgressDialog();
					Log.d("jia", "sign fail!");
					return;
				}
				Log.d("jia", "sign success! sign=" + sign);
				imgUploadTask = new PhotoUploadTask(filePath,
						new IUploadTaskListener() {

							public void onUploadSucceed(final FileInfo result) {
								Log.i("jia", "upload succeed: url="
										+ result.url + ",fileId="
										+ result.fileId);
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										// The dialog is hidden here, before the server
										// confirmation in OnUploadSuccess answers; that answer
										// reaches Unity separately.
										OnUploadSuccess(result.fileId,
												result.url, extraData);
										hideProgressDialog();
									}
								});

							}

							public void onUploadStateChange(ITask.TaskState state) {
								Log.i("jia", "TaskState: " + state.toString());
							}

							public void onUploadProgress(final long totalSize,
									final long sendSize) {
								Log.i("jia", "上传进度: "
										+ (long) (100L * sendSize / (totalSize * 1f))
										+ "%");
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										// Multiplies by 100 before the float division so the
										// percent keeps precision: sendSize 512 of totalSize 2048
										// gives 51200 / 2048.0 = 25.0, cast to 25.
										long percent = (long) (100L * sendSize / (totalSize * 1f));
										Log.i("jia", "上传进度: " + percent + "%");
										setProgressDialog("上传进度: " + percent
												+ "%");
									}
								});

							}

							public void onUploadFailed(int ret, String msg) {
								Log.i("jia", "上传结果:失败! ret:" + ret + " msg:"
										+ msg);
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										Unity3DCallback.uploadPhoto(
												ErrorCode.ERROR_FAIL, "", "",
												extraData);
										hideProgressDialog();
									}
								});
							}
						});
				imgUploadTask.setBucket(Config.bucket);
				imgUploadTask.setAuth(sign);
				// A false return is treated as not started: Unity gets ERROR_FAIL with empty id
				// and url right here.
				boolean sendCommand = mFileUploadManager.upload(imgUploadTask);
				if (sendCommand) {
					Log.i("jia", "开始上传！！");
				} else {
					Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL, "", "",
							extraData);
					hideProgressDialog();
					Log.i("jia", "开始上传失败！！！");
				}
			}
		}).execute();
	}

	/**
	 * Confirms an upload with the server and maps the JSON errno to the Unity result: 0 gives
	 * SUCCESS, 3 gives ERROR_FAIL_DETECT, and any other value, an empty reply or unparsable JSON
	 * gives ERROR_FAIL. The file id and url are passed back in every case.
	 */
	public void OnUploadSuccess(final String fileId, final String fileUrl,
			final String extraData) {
		String url = Config.signUrl + "upload_success?" + "accountid="
				+ mAccountId + "&time=" + mAccountTime + "&sign=" + mSessionKey
				+ "&roleid=" + mRoleId + "&fileid=" + fileId + "&url="
				+ fileUrl;

		new HttpPost(url, new HttpPost.OnHttpPostListener() {
			public void onResult(String result) {
				if (result == null || result.isEmpty()) {
					Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL, fileId,
							fileUrl, extraData);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// A missing or non-numeric errno makes getInt throw, which lands in the catch
					// below as ERROR_FAIL.
					int errno = json.getInt("errno");
					if (errno == 0) {
						Unity3DCallback.uploadPhoto(ErrorCode.SUCCESS, fileId,
								fileUrl, extraData);
					} else if (errno == 3) {
						Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL_DETECT,
								fileId, fileUrl, extraData);
					} else {
						Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL, fileId,
								fileUrl, extraData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL, fileId,
							fileUrl, extraData);
				}
			}
		}).execute();
	}

	/**
	 * Pauses only a stored task that has not yet succeeded; if no task is stored or it already
	 * succeeded, the reference is dropped and later calls do nothing.
	 */
	public void pauseUpload() {
		if (imgUploadTask != null
				&& imgUploadTask.getTaskState() != ITask.TaskState.SUCCEED) {
			if (mFileUploadManager != null) {
				mFileUploadManager.pause(imgUploadTask.getTaskId());
			}
		} else {
			imgUploadTask = null;
		}
	}

	/**
	 * Same rule as pauseUpload, resuming the task by its id.
	 */
	public void resumeUpload() {
		if (imgUploadTask != null
				&& imgUploadTask.getTaskState() != ITask.TaskState.SUCCEED) {
			if (mFileUploadManager != null) {
				mFileUploadManager.resume(imgUploadTask.getTaskId());
			}
		} else {
			imgUploadTask = null;
		}
	}

	/**
	 * The reference is kept when the manager is missing or cancel returns false, so a later call
	 * can try the cancel again.
	 */
	public void cancelUpload() {
		if (imgUploadTask != null
				&& imgUploadTask.getTaskState() != ITask.TaskState.SUCCEED) {
			if (mFileUploadManager != null
					&& mFileUploadManager.cancel(imgUploadTask.getTaskId())) {
				imgUploadTask = null;
			}
		} else {
			imgUploadTask = null;
		}
	}

	/**
	 * Copies src_fileId to dest_fileId after signing with the source id. Unlike the other
	 * operations it reports nothing to Unity and only hides the dialog, whatever the outcome.
	 */
	public void copy(final String src_fileId, final String dest_fileId) {
		showProgressDialog();
		String url = Config.signUrl + "copy?accountid=" + mAccountId
				+ "&roleid=" + mRoleId + "&fileid=" + src_fileId;
		new GetSignTask(url, new GetSignTask.OnGetSignListener() {
			public void onSign(String sign, String date) {
				if (sign == null || sign.isEmpty()) {
					Log.d("jia", "sign fail!");
					hideProgressDialog();
					return;
				}
				FileCopyTask copyTask = new FileCopyTask(mFileType,
						Config.bucket, src_fileId, dest_fileId,
						new FileCopyTask.IListener() {

							public void onSuccess(FileInfo result) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										hideProgressDialog();
									}
								});
							}

							public void onFailure(int errorCode, String errorMsg) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										hideProgressDialog();
									}
								});
							}
						});
				copyTask.setAuth(sign);
				boolean sendCommand = mFileUploadManager.sendCommand(copyTask);
				if (sendCommand) {
					Log.i("jia", "开始拷贝！！");
				} else {
					hideProgressDialog();
					Log.i("jia", "开始拷贝失败！！");
				}
			}
		}).execute();
	}

	/**
	 * Its sign request also carries time and session key. A successful delete on the store goes
	 * through OnDeleteSuccess for server confirmation before Unity hears SUCCESS.
	 */
	public void delete(final String fileId, final String extraData) {
		showProgressDialog();
		String url = Config.signUrl + "del?accountid=" + mAccountId + "&time="
				+ mAccountTime + "&sign=" + mSessionKey + "&roleid=" + mRoleId
				+ "&fileid=" + fileId;
		new GetSignTask(url, new GetSignTask.OnGetSignListener() {

			@Override
			public void onSign(String sign, String date) {
				Log.d("jia", "deleteImg!" + sign);
				if (sign == null || sign.isEmpty()) {
					Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL, fileId,
							extraData);
					hideProgressDialog();
					Log.d("jia", "sign fail!");
					return;
				}

				// A sign reply equal to "check sign failed", in any letter case, is reported to
				// Unity as SUCCESS without sending a delete task.
				if (sign.equalsIgnoreCase("check sign failed")) {
					Unity3DCallback.deletePhoto(ErrorCode.SUCCESS, fileId,
							extraData);
					hideProgressDialog();
					return;
				}

				FileDeleteTask imgDeleteTask = new FileDeleteTask(fileId,
						mFileType, Config.bucket, new FileDeleteTask.IListener() {

							@Override
							public void onSuccess(Void result) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										OnDeleteSuccess(fileId, extraData);
										hideProgressDialog();
									}
								});
							}

							@Override
							public void onFailure(final int ret, String msg) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										// Failure code -197 is handled like onSuccess and goes
										// through OnDeleteSuccess; any other code reports
										// ERROR_FAIL.
										if (ret == -197) {
											OnDeleteSuccess(fileId, extraData);
										} else {
											Unity3DCallback.deletePhoto(
													ErrorCode.ERROR_FAIL,
													fileId, extraData);
										}
										hideProgressDialog();
									}
								});

							}
						});
				imgDeleteTask.setAuth(sign);
				boolean sendCommand = mFileUploadManager
						.sendCommand(imgDeleteTask);
				if (sendCommand) {
					Log.i("jia", "开始删除！！");
				} else {
					Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL, fileId,
							extraData);
					hideProgressDialog();
					Log.i("jia", "开始删除失败！！");
				}
			}
		}).execute();
	}

	/**
	 * Confirms a delete with the server: errno 0 gives SUCCESS, while any other errno, an empty
	 * reply or a parse error gives ERROR_FAIL. The caller has already hidden the dialog, so this
	 * method leaves it alone.
	 */
	public void OnDeleteSuccess(final String fileId, final String extraData) {
		String url = Config.signUrl + "del_success?" + "accountid="
				+ mAccountId + "&time=" + mAccountTime + "&sign=" + mSessionKey
				+ "&roleid=" + mRoleId + "&fileid=" + fileId;
		new HttpPost(url, new HttpPost.OnHttpPostListener() {
			public void onResult(String result) {
				if (result == null || result.isEmpty()) {
					Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL, fileId,
							extraData);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int errno = json.getInt("errno");
					if (errno == 0) {
						Unity3DCallback.deletePhoto(ErrorCode.SUCCESS, fileId,
								extraData);
					} else {
						Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,
								fileId, extraData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL, fileId,
							extraData);
				}
			}
		}).execute();
	}

	/**
	 * Reads the file's metadata and reports it to Unity as a JSON string with the keys md5, size,
	 * width, height and type.
	 */
	public void query(final String fileId, final String extraData) {
		showProgressDialog();
		String url = Config.signUrl + "stat?accountid=" + mAccountId
				+ "&roleid=" + mRoleId + "&fileid=" + fileId;

		new GetSignTask(url, new GetSignTask.OnGetSignListener() {
			public void onSign(String sign, String date) {
				if (sign == null || sign.isEmpty()) {
					Unity3DCallback.queryPhoto(ErrorCode.ERROR_FAIL, fileId,
							"", extraData);
					hideProgressDialog();
					Log.d("jia", "sign fail!");
					return;
				}
				FileStatTask statCommand = new FileStatTask(fileId, mFileType,
						Config.bucket, new FileStatTask.IListener() {
							public void onSuccess(final FileInfo result) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										String photoInfo = "";
										try {
											String file_md5 = result.extendInfo
													.get("file_md5");
											// Converts file_size from bytes to whole kilobytes,
											// truncated: 3000 / 1024.0 = 2.93 becomes 2. If
											// file_size is missing, parseLong throws and the catch
											// below absorbs it, so Unity still gets SUCCESS but
											// with an empty photoInfo.
											int file_size = (int) (Long
													.parseLong(result.extendInfo
															.get("file_size")) / 1024.0);
											String photo_width = result.extendInfo
													.get("photo_width");
											String photo_height = result.extendInfo
													.get("photo_height");
											String file_type = result.extendInfo
													.get("file_type");

											JSONObject rJSON = new JSONObject();
											rJSON.put("md5", file_md5);
											rJSON.put("size", file_size);
											rJSON.put("width", photo_width);
											rJSON.put("height", photo_height);
											rJSON.put("type", file_type);
											photoInfo = rJSON.toString();

										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
										Unity3DCallback.queryPhoto(
												ErrorCode.SUCCESS, fileId,
												photoInfo, extraData);
										hideProgressDialog();
									}
								});
							}

							public void onFailure(int errorCode, String errorMsg) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										Unity3DCallback.queryPhoto(
												ErrorCode.ERROR_FAIL, fileId,
												"", extraData);
										hideProgressDialog();
									}
								});
							}
						});
				statCommand.setAuth(sign);
				boolean sendCommand = mFileUploadManager
						.sendCommand(statCommand);
				if (sendCommand) {
					Log.i("jia", "开始询问！！");
				} else {
					Unity3DCallback.queryPhoto(ErrorCode.ERROR_FAIL, fileId, "",
							extraData);
					hideProgressDialog();
					Log.i("jia", "开始询问失败！！");
				}
			}
		}).execute();
	}

	/**
	 * Two downloaders built with different app ids; getDownloader picks between them by URL.
	 */
	Downloader mDownloaderXN = null;
	Downloader mDownloaderHeiTao = null;

	/**
	 * Builds each downloader once, with four concurrent downloads and HTTP range requests enabled.
	 * download calls this itself, but hasCache, getCacheFile and the cancel methods see null
	 * downloaders until some call has run it.
	 */
	public void createDownloader() {
		if (mDownloaderXN == null) {
			mDownloaderXN = new Downloader(UnityPlayer.currentActivity,
					String.valueOf(Config.appid_XN),
					persistenceId_download_XN);
			mDownloaderXN.setMaxConcurrent(4);
			mDownloaderXN.enableHTTPRange(true);
		}
		if (mDownloaderHeiTao == null) {
			mDownloaderHeiTao = new Downloader(
					UnityPlayer.currentActivity,
					String.valueOf(Config.appid), persistenceId_download);
			mDownloaderHeiTao.setMaxConcurrent(4);
			mDownloaderHeiTao.enableHTTPRange(true);
		}
	}

	/**
	 * A URL containing "-", the value of Config.appid_XN and "." goes to mDownloaderXN, and any
	 * other URL to mDownloaderHeiTao; either may still be null.
	 */
	public Downloader getDownloader(String url) {
		if (url.contains("-"+Config.appid_XN+".")) {
			return mDownloaderXN;
		}
		return mDownloaderHeiTao;
	}

	/**
	 * Maps each active download URL to its listener so cancelDownload can pass the same listener
	 * object back; a repeated URL overwrites the earlier entry, and the synchronized wrapper lets
	 * callbacks remove entries while other calls add them.
	 */
	Map<String, Downloader.DownloadListener> downloadList = Collections.synchronizedMap(new HashMap<String, Downloader.DownloadListener>());

	public void download(final String fileId, final String url,
			final String extraData) {
		Log.i("jia", "准备下载: " + url);
		createDownloader();
		showProgressDialog();

		Downloader.DownloadListener listener = new Downloader.DownloadListener() {
			@Override
			public void onDownloadSucceed(String key, final DownloadResult result) {
				Log.i("jia", "下载成功: " + result.getPath());
				downloadList.remove(key);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadPhoto(ErrorCode.SUCCESS, fileId,
								result.getPath(), extraData);
						hideProgressDialog();
					}
				});
			}
			
			@Override
			public void onDownloadProgress(String key, long downloadSize,
					final float percent) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// percent is a fraction, so 0.456 becomes 45 after the cast to int.
						long percentLong = (int) (percent * 100);
						Log.i("jia", "下载进度: " + percentLong + "%");
						setProgressDialog("下载进度: " + percentLong + "%");
					}
				});
			}

			@Override
			public void onDownloadFailed(String key, final DownloadResult result) {

				Log.i("jia", "下载失败: " + result.getErrorCode());
				downloadList.remove(key);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadPhoto(ErrorCode.ERROR_FAIL, fileId,
								"", extraData);
						hideProgressDialog();
					}
				});
			}

			@Override
			public void onDownloadCanceled(String key) {
				Log.i("jia", "下载任务被取消");
				downloadList.remove(key);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadPhoto(ErrorCode.ERROR_CANCEL, fileId,
								"", extraData);
						hideProgressDialog();
					}
				});
			}
		};

		// Registered before starting so cancelDownload can find it; if the downloader is null or
		// refuses the URL, the entry is removed again and ERROR_FAIL is reported.
		downloadList.put(url, listener);
		Downloader downloader = getDownloader(url);
		if (downloader == null	|| !downloader.download(url, listener)) {
			downloadList.remove(url);
			Unity3DCallback.downloadPhoto(ErrorCode.ERROR_FAIL, fileId, "", extraData);
			hideProgressDialog();
			Log.i("jia", "开始下载失败: " + url);
		} else {
			Log.i("jia", "开始下载: " + url);
		}
	}

	/**
	 * Does nothing for a URL that has no registered listener.
	 */
	public void cancelDownload(String url) {
		Downloader.DownloadListener listener = downloadList.get(url);
		if (listener == null) {
			return;
		}
		Downloader downloader = getDownloader(url);
		if (downloader != null) {
			downloader.cancel(url, listener);
		}
	}

	/**
	 * Cancels both downloaders and forgets every registered listener.
	 */
	public void cancelDownloadAll() {
		if (mDownloaderXN != null) {
			mDownloaderXN.cancelAll();
		}
		if (mDownloaderHeiTao != null) {
			mDownloaderHeiTao.cancelAll();
		}
		downloadList.clear();
	}

	/**
	 * Returns false when no downloader has been created for the URL yet.
	 */
	public boolean hasCache(String url) {
		Downloader downloader = getDownloader(url);
		if (downloader == null) {
			return false;
		}
		return downloader.hasCache(url);
	}

	/**
	 * Returns null when no downloader exists for the URL, otherwise whatever that downloader
	 * reports.
	 */
	public File getCacheFile(String url) {
		Downloader downloader = getDownloader(url);
		if (downloader == null) {
			return null;
		}
		return downloader.getCacheFile(url);
	}

	public void cleanCache() {
		if (mDownloaderXN != null) {
			mDownloaderXN.cleanCache();
		}
		if (mDownloaderHeiTao != null) {
			mDownloaderHeiTao.cleanCache();
		}
	}

	/**
	 * One spinner shared by every operation. show, hide and setProgressDialog do nothing until
	 * createProgressDialog builds it, and because it is not cancelable the user cannot dismiss it.
	 */
	ProgressDialog m_pDialog = null;

	public void createProgressDialog() {
		if (m_pDialog == null) {
			m_pDialog = new ProgressDialog(UnityPlayer.currentActivity);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(false);
		}
	}

	private void showProgressDialog() {
		if (m_pDialog != null) {
			m_pDialog.show();
		}
	}

	/**
	 * Uses hide rather than dismiss, so the next show reuses the same dialog instance.
	 */
	private void hideProgressDialog() {
		if (m_pDialog != null) {
			m_pDialog.hide();
		}
	}

	private void setProgressDialog(String progress) {
		if (m_pDialog != null) {
			m_pDialog.setMessage(progress);
		}
	}

}
