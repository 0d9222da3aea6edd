/*
 * Drives file upload, lookup, delete and download against cloud object storage for the Unity
 * activity, and reports each outcome through Unity3DCallback with the caller's extraData echoed
 * back. Upload and lookup first fetch a signature with GetSignTask, and delete does so with
 * FileDelGetSignTask. Only after that does each build an SDK task, attach the signature and submit
 * it through fileUploadMgr. After a successful upload or delete, a second request through HttpPost
 * informs the business server, and its errno alone decides the reported result. The account fields
 * are placed in every request URL, so setAccount, createUploadManager and createDownloader must
 * run before the operations that depend on them.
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
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;
import com.tencent.upload.task.impl.ObjectDeleteTask;
import com.tencent.upload.task.impl.ObjectStatTask;
import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.UUIDGenerator;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装腾讯云文件的上传、查询、删除和下载
 */
public class FileStorage {
	/**
	 * upload, queryObject and deleteObject use this without a null check, so createUploadManager
	 * must run first.
	 */
	public UploadManager fileUploadMgr = null;
	public String persistenceId_upload = "sdofile_upload";
	public String persistenceId_download = "sdofile_download";

	/**
	 * These stay empty or zero until setAccount runs, and their values are concatenated straight
	 * into the signing and notify URLs.
	 */
	public String mAccountId = "";
	public int mAccountTime = 0;
	public String mSessionKey = "";
	public String mRoleId = "";
	/**
	 * SDK and network callbacks arrive on other threads. Posting through this handler moves the
	 * success and progress handling, and most failure handling, onto the main thread.
	 */
	private Handler mMainHandler = new Handler(
			Looper.getMainLooper());

	public FileStorage() {

	}

	/**
	 * Creates the manager only on the first call. Later calls keep the first instance, together
	 * with its appid and persistence ID.
	 */
	public void createUploadManager(){
		if(fileUploadMgr == null){
			fileUploadMgr = new UploadManager(UnityPlayer.currentActivity, String.valueOf(Config.fileAppid),Const.FileType.File,  persistenceId_upload);
		}
	}

	public void setAccount(String accountId, int accountTime,String sessionKey,String roleId){
		mAccountId = accountId;
		mAccountTime = accountTime;
		mSessionKey = sessionKey;
		mRoleId = roleId;
	}

	/**
	 * Builds /<kind>/<date>/<fileid>. For example, GetDestPath(2, "D", "U") returns "/audio/D/U",
	 * and a fileType outside 0 to 2 yields "/other/D/U".
	 */
	public String GetDestPath(int fileType,String date,String fileid){
		String path = "/";
		if(fileType == Config.file_video){
			path += "video";//视频
		}else if(fileType == Config.file_audio){
			path += "audio";//音频
		}else if(fileType == Config.file_photo){
			path += "photo";//图片
		}else{
			path += "other";//其他
		}
		path += "/";

		path += date;
		path += "/";

		path += fileid;
		return path;
	}

	// 上传
	FileUploadTask fileUploadTask = null;
	/**
	 * No SDK task exists until the signature request returns, because the task is built inside the
	 * listener below.
	 */
	public void upload(int fileType,String filePath,String extraData) {

		//获取sign
		GetSignTask getSignTask_file=new GetSignTask(Config.filesignUrl+"upload?accountid="+mAccountId+"&roleid="+mRoleId, new GetSignTask.OnGetSignListener() {
			@Override
			public void onSign(String sign, String date) {
				// sign is null when the signing request or its parsing failed. An empty string is
				// handled the same way and reports ERROR_FAIL with an empty fileId and url.
				if (sign != null && !sign.isEmpty()) {

					Log.i("TAG", "upload_sign获取成功！");
					Log.i("TAG", "上传日期！date:" + date);

					// Each upload gets a fresh UUID name, so uploading the same local file twice
					// produces two different object paths.
					String uuid32 = UUIDGenerator.getUUID32();
					// date comes from the signing reply and becomes the folder under the kind
					// directory. The variable is final so that the success callback can capture
					// it.
					final String fileId = GetDestPath(fileType,date,uuid32);
					Log.i("TAG", "文件目录:" + fileId);

					//创建上传的Task
					fileUploadTask = new FileUploadTask(
							Config.fileBucket, filePath,
							fileId, "",
							new IUploadTaskListener() {
								@Override
								public void onUploadSucceed(final FileInfo result) {
									Log.i("TAG","上传结果: 成功——url="+ result.url);
									final  String fileUrl = result.url;
									//处理业务服上的结果
									mMainHandler.post(new Runnable() {
										public void run() {
											// Storage success is not reported directly;
											// doUploadSuccess waits for the business server to
											// confirm it first.
											doUploadSuccess(fileId,fileUrl,extraData);
										}
									});
								}

								@Override
								public void onUploadStateChange(ITask.TaskState state) {
									Log.i("TAG","上传状态: " + state.toString());
								}
								@Override
								public void onUploadProgress(final long totalSize,
															 final long sendSize) {
									mMainHandler.post(new Runnable() {
										public void run() {
											// Float division followed by truncation. For example,
											// sendSize 512 of totalSize 2048 gives 51200 / 2048.0
											// = 25, which is logged as 25%.
											Log.i("TAG","上传中: "+ (long) (sendSize * 100 / (totalSize * 1.0f)) + "%");
										}
									});
								}

								@Override
								public void onUploadFailed(final int errorCode,
														   final String msg) {
									mMainHandler.post(new Runnable() {
										public void run() {
											Log.i("TAG","上传结果:失败! res:"+errorCode+" msg:"+msg);
											// Failures pass an empty fileId and url, so the caller
											// can match this result only through extraData.
											Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL,"","",extraData);
										}
									});
								}
							});
					fileUploadTask.setAuth(sign);
					// A false return from the manager is reported as ERROR_FAIL immediately.
					if (!fileUploadMgr.upload(fileUploadTask)) {
						Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL,"","",extraData);
					}
				}else{
					Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL,"","",extraData);
					Log.i("TAG", "upload_sign获取失败！");
				}
			}
		});
		getSignTask_file.execute();
	}

	// 业务上传成功，通知自己的业务服
	public void doUploadSuccess(String fileId,String fileUrl,final String extraData){
		//通知业务服自己的结果
		String url = Config.filesignUrl+"upload_success?"
				+"accountid="+mAccountId+"&"
				+"time="+mAccountTime+"&"
				+"sign="+mSessionKey+"&"
				+"roleid="+mRoleId+"&"
				+"fileid="+fileId+"&"
				+"url="+fileUrl;
		// The notify URL carries accountid, time, the session key, roleid, the new fileid and the
		// storage url, and the reply decides the final result.
		HttpPost uploadSuccess = new HttpPost(url, new HttpPost.OnHttpPostListener() {
			@Override
			public void onResult(String result) {
				// This runs on HttpPost's worker thread, so Unity3DCallback is called from that
				// thread rather than the main thread.
				if (result != null && !result.isEmpty()){
					try{
						JSONObject data = new JSONObject(result);
						// getInt throws when errno is missing or not numeric. The catch block then
						// reports ERROR_FAIL.
						int errno = data.getInt("errno");

						Log.i("TAG", "data:"+data.toString());

						if(errno == 0){//0上传成功
							Unity3DCallback.uploadFile(ErrorCode.SUCCESS,fileId,fileUrl,extraData);
						}else if(errno == 3){//3上传失败内容检测
							Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL_DETECT,fileId,fileUrl,extraData);
						}else {//其他上传失败
							Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL,fileId,fileUrl,extraData);
						}
					}catch (Exception e){
						e.printStackTrace();
						Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL,fileId,fileUrl,extraData);
					}
				} else{
					Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL,fileId,fileUrl,extraData);
				}
			}
		});
		uploadSuccess.execute();
	}


	//查询对象是否存在任务
	public void queryObject(final String fileId,final String extraData) {
		
		//获取sign
		GetSignTask getSignTask_stat=new GetSignTask(Config.filesignUrl+"stat?accountid="+mAccountId+"&roleid="+mRoleId, new GetSignTask.OnGetSignListener() {
			@Override
			public void onSign(String sign, String date) {
				
				// Same signing flow as upload, but against the stat endpoint; the date in the
				// reply is ignored.
				if (sign != null && !sign.isEmpty()) {
					Log.i("TAG", "stat_sign获取成功！");
					//查询
					statTask = new ObjectStatTask(Const.FileType.File, Config.fileBucket,
							fileId, 1, new ObjectStatTask.IListener() {
						@Override
						public void onSuccess(final ObjectStatTask.CmdTaskRsp result) {
							mMainHandler.post(new Runnable() {
								public void run() {
									Log.i( "TAG",
											"查询结果:成功!" + result.msg);
									// Every entry field is logged, but only fileSize reaches the
									// caller.
									Dentry dentry = result.inode;
									String info = "name:" + dentry.name;
									info += " sha:" + dentry.sha;
									info += " path:" + dentry.path;
									info += " type:" + dentry.type;
									info += " accessUrl:" + dentry.accessUrl;
									info += " attribute:" + dentry.attribute;
									info += " fileSize:" + dentry.fileSize;
									info += " fileLength:" + dentry.fileLength;
									info += " createTime:" + dentry.createTime;
									info += " modifyTime:" + dentry.modifyTime;
									Log.i( "TAG", "-------:query:"+info);
									String data = "";
									try {
										// Converts bytes to whole KB with truncation. For example,
										// 1536 bytes gives 1.5, cast to 1, so the caller receives
										// {"size":1}; anything under 1024 bytes gives 0.
										int size = (int) ((dentry.fileSize/1024.0));//将文件的长度转换成KB
										JSONObject object = new JSONObject();
										object.put("size",size);
										data = object.toString();
									} catch (JSONException e) {
										e.printStackTrace();
									}catch (Exception e) {
										e.printStackTrace();
									}
									// If building the JSON failed, data stays empty, yet SUCCESS
									// is still reported.
									Unity3DCallback.queryFile( ErrorCode.SUCCESS,fileId,data,extraData);
								}
							});
						}

						@Override
						public void onFailure(final int ret, final String msg) {
							// This failure path calls Unity3DCallback directly on the SDK's
							// callback thread, without posting to mMainHandler.
							Log.d("TAG","查询结果:失败! ret:"+ret+" msg:"+msg);
							Unity3DCallback.queryFile( ErrorCode.ERROR_FAIL,fileId,"",extraData);
						}
					});
					statTask.setAuth(sign);
					// Stat and delete are sent with sendCommand, while files go through upload. A
					// false return is reported as a failure at once.
					if (!fileUploadMgr.sendCommand(statTask)) {
						Unity3DCallback.queryFile( ErrorCode.ERROR_FAIL,fileId,"",extraData);
					}
				}
				else{
					Log.i("TAG", "stat_sign获取失败！");
					Unity3DCallback.queryFile( ErrorCode.ERROR_FAIL,fileId,"",extraData);
				}
			}
		});
		getSignTask_stat.execute();

	}

	// 查询任务与删除任务
	ObjectStatTask statTask = null;
	/**
	 * Each call replaces this field, as with statTask and fileUploadTask, so only the latest task
	 * stays referenced.
	 */
	ObjectDeleteTask delTask = null;
	/**
	 * The delete signature request also carries time and the session key. Its fileid is
	 * /<appid>/<bucket> followed by fileId, so a fileId of "/photo/D/U" becomes
	 * "/<appid>/<bucket>/photo/D/U".
	 */
	public void deleteObject(final String fileId,final String extraData) {
		//先去业务服务器，获取sign
		String sign_url = Config.filesignUrl+"del?accountid="+mAccountId+
				"&time="+mAccountTime+
				"&sign="+mSessionKey+
				"&roleid="+mRoleId+
				"&fileid="+ "/"+Config.fileAppid+"/"+Config.fileBucket+fileId;

		FileDelGetSignTask getSignTask_del=new FileDelGetSignTask(sign_url, new FileDelGetSignTask.OnGetSignListener() {
			@Override
			public void onSign(String sign) {
				if (sign != null && !sign.isEmpty()) {
					Log.i("TAG", "del_sign获取成功！");
					delTask = new ObjectDeleteTask(Const.FileType.File, Config.fileBucket,
							fileId, 1, new ObjectDeleteTask.IListener() {
						@Override
						public void onSuccess(final ObjectDeleteTask.CmdTaskRsp result) {
							mMainHandler.post(new Runnable() {
								public void run() {
									Log.i("TAG",
											"删除结果:成功!" + result.msg);
									// Storage has already deleted the object, but the caller hears
									// only the business server's verdict from doDeleteSuccess.
									doDeleteSuccess(fileId,extraData);
								}
							});
						}

						@Override
						public void onFailure(final int ret,
											  final String msg) {
							mMainHandler.post(new Runnable() {
								public void run() {
									Log.i( "TAG","删除结果:失败! ret:"+ret+" msg:"+msg);
									Unity3DCallback.deleteFile( ErrorCode.ERROR_FAIL,fileId,extraData);
								}
							});
						}
					});

					delTask.setAuth(sign);
					if (!fileUploadMgr.sendCommand(delTask)) {
						Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL,fileId,extraData);
					}
				}else{
					Log.i("TAG", "del_sign获取失败！");
					Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL,fileId,extraData);
				}
			}
		});
		getSignTask_del.execute();
	}

	// 删除成功，通知自己的业务服
	public void doDeleteSuccess(String fileId,final String extraData){
		// fileid is sent with the same /<appid>/<bucket> prefix as the delete signature request,
		// whereas upload_success sends the bare path.
		String url = Config.filesignUrl +"del_success?"
				+"accountid="+mAccountId+"&"
				+"time="+mAccountTime+"&"
				+"sign="+mSessionKey+"&"
				+"roleid="+mRoleId+"&"
				+"fileid="+"/"+Config.fileAppid+"/"+Config.fileBucket+fileId;
		HttpPost httpPost = new HttpPost(url, new HttpPost.OnHttpPostListener() {
			@Override
			public void onResult(String result) {
				// Runs on HttpPost's worker thread. Only errno 0 counts as success; an empty
				// reply, invalid JSON or a missing errno all report ERROR_FAIL.
				if (result != null && !result.isEmpty()) {
					try{
						JSONObject data = new JSONObject(result);
						int errno = data.getInt("errno");
						if(errno == 0){
							Unity3DCallback.deleteFile(ErrorCode.SUCCESS,fileId,extraData);
						}else {
							Unity3DCallback.deleteFile( ErrorCode.ERROR_FAIL,fileId,extraData);
						}
					}catch (Exception e){
						e.printStackTrace();
						Unity3DCallback.deleteFile( ErrorCode.ERROR_FAIL,fileId,extraData);
					}

				}else {
					Unity3DCallback.deleteFile( ErrorCode.ERROR_FAIL,fileId,extraData);
				}
			}
		});
		httpPost.execute();
	}

//---------------------------------------------------------------
	Downloader mDownloader = null;
	/**
	 * Created only on the first call; later calls keep the first instance, with at most 4
	 * concurrent downloads and HTTP range enabled.
	 */
	public void createDownloader(){
		if(mDownloader == null){
			mDownloader = new Downloader(UnityPlayer.currentActivity, String.valueOf(Config.fileAppid), persistenceId_download);
			mDownloader.setMaxConcurrent(4);
			mDownloader.enableHTTPRange(true);
		}
	}

	/**
	 *
	 * @param fileId SDK生成的fileId
	 * @param fileURL	客户生成的URL
	 * @param extraData 调用下载时传入的参数
	 */
	public void download(final String fileId,String fileURL,final String extraData){
		String cosPath = fileURL;//文件在COS的访问下载地址
		// fileURL is used when given. The public URL is built from bucket, appid and fileId only
		// when fileURL is null or empty.
		if (cosPath == null || cosPath.isEmpty()) {
			cosPath = "http://" + Config.fileBucket + "-"+Config.fileAppid+".file.myqcloud.com" + "/" + fileId;
		}
		Log.i("TAG", "准备下载: " + cosPath);

		Downloader.DownloadListener listener = new Downloader.DownloadListener() {
			@Override
			public void onDownloadSucceed(final String key, final DownloadResult result) {
				Log.i("TAG", "下载成功: " + result.getPath());
				// Every terminal callback removes its map entry before reporting, so
				// cancelDownload finds nothing for a download that has finished.
				downloadList.remove(key);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadFile(ErrorCode.SUCCESS,fileId,result.getPath(),extraData);
					}
				});
			}
			@Override
			public void onDownloadProgress(final String key, final long currentSize, final float progress) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i("TAG", "下载中: " + (int) (progress * 100) + "%");
					}
				});
			}
			@Override
			public void onDownloadFailed(final String key, final DownloadResult result) {
				Log.i("TAG", "下载失败: " + result.getErrorCode());
				downloadList.remove(key);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Failure and cancel report an empty fileId and path. Only success passes
						// the local path from DownloadResult.
						Unity3DCallback.downloadFile(ErrorCode.ERROR_FAIL,"","",extraData);
					}
				});
			}

			@Override
			public void onDownloadCanceled(final String key) {
				Log.i("TAG", "下载任务被取消");
				downloadList.remove(key);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadFile(ErrorCode.ERROR_CANCEL,"","",extraData);
					}
				});
			}
		};

		// The listener is registered before the download starts so that cancelDownload can find
		// it. The key is the final URL, including the built fallback.
		downloadList.put(cosPath, listener);

		if (mDownloader.download(cosPath, listener)) {
			Log.i("TAG", "开始下载: " + cosPath);
		} else {
			// If the downloader refuses to start, the entry is removed again and ERROR_FAIL is
			// reported at once.
			downloadList.remove(cosPath);
			Log.i("TAG", "下载失败: " + cosPath);
			Unity3DCallback.downloadFile(ErrorCode.ERROR_FAIL,"","",extraData);
		}
	}

	//在列表中取消任务
	public void cancelDownload(String url) {
		// url must equal the key used in download, which is either fileURL or the built fallback.
		// An unknown URL, or a missing downloader, makes this call do nothing.
		Downloader.DownloadListener listener = downloadList.get(url);

		if (mDownloader == null || listener == null) {
			return;
		}
		mDownloader.cancel(url, listener);
	}

	//全部取消下载
	public void cancelDownLoadAll(){
		if(mDownloader != null){
			mDownloader.cancelAll();
		}
		// The map is cleared even when no downloader has been created.
		downloadList.clear();
	}

	// 下载地址到监听器的映射
	Map<String, Downloader.DownloadListener> downloadList = Collections.synchronizedMap(new HashMap<String, Downloader.DownloadListener>());

	/**
	 * Each cache helper returns false or null, or does nothing, until createDownloader has run.
	 */
	public boolean hasCache(String url){
		if(mDownloader == null){
			return false;
		}

		return mDownloader.hasCache(url);
	}

	public File getCacheFile(String url){
		if(mDownloader == null){
			return null;
		}

		return mDownloader.getCacheFile(url);
	}

	public void cleanCache(){
		if(mDownloader == null){
			return;
		}
		mDownloader.cleanCache();
	}

	//--------------------------------------------------

	ProgressDialog m_pDialog = null;  //进度条
	/**
	 * Builds the spinner dialog only once on the Unity activity. setCancelable(false) stops the
	 * back key from closing it.
	 */
	public void createProgressDialog(){
		if(m_pDialog==null){
			m_pDialog=new ProgressDialog(UnityPlayer.currentActivity);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(false);
		}
	}

}
