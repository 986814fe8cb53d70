/*
 * Works through a local database queue of timeflow posts that have not been uploaded yet, one
 * queued row per run. On a start command, if no run is in progress, it loads all queued rows and
 * parses the first row's JSON into an info object. If the row has selected local pictures, it
 * uploads them one after another and writes each returned photo id into the info's id list, then
 * posts the timeflow. The canRun flag is shared by the start path and the async callbacks and acts
 * as a busy lock. After a successful post, the row is deleted and a refresh broadcast is sent.
 */
package com.brisania.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.DBUnUploadTimeFlow;
import com.brisania.entity.UnUploadTimeFlowInfo;
import com.brisania.http.BrisaniaApi;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.data.UploadAlbum;
import com.brisania.timeline.data.UploadTimeflowView;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class UploadTimeFlowService extends Service {

	/**
	 * Busy lock: false while a row is being processed, so repeated start commands do not begin a
	 * second run.
	 */
	private boolean canRun = true;
	/**
	 * All queued rows are loaded, but only the first is processed, and that same row is the one
	 * later deleted.
	 */
	private List<DBUnUploadTimeFlow> dbUnUploadTimeFlows;
	private UnUploadTimeFlowInfo unUploadTimeFlowInfo;
	private DbManager dbManager;
	/**
	 * Written by background work and read in onPostExecute; -1 marks failure.
	 */
	private int mHttpStatusCode;
	private Context context;
	private HttpHeaders requestHeaders;

	public UploadTimeFlowService() {
		dbManager = BrisaniaApplication.getDbManager();
		// The service keeps a reference to the shared static header object, so the Connection
		// header set in UploadAlbumPost also goes out on the later add request.
		requestHeaders = BrisaniaApi.requestHeaders;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (canRun) {
			canRun = false;
			try {
				dbUnUploadTimeFlows = dbManager
						.findAll(DBUnUploadTimeFlow.class);

				if (dbUnUploadTimeFlows != null
						&& dbUnUploadTimeFlows.size() > 0) {
					ObjectMapper mapper = new ObjectMapper().configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					// Unknown JSON properties are ignored instead of failing the parse.
					unUploadTimeFlowInfo = mapper.readValue(
							dbUnUploadTimeFlows.get(0)
									.getUnUploadTimeFlowInfo(),
							UnUploadTimeFlowInfo.class);
					startMakeTimeFlow();
				} else {
					canRun = true;
				}
			} catch (Exception e) {
				canRun = true;
				e.printStackTrace();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startMakeTimeFlow() {

		// Zero selected local pictures means the id list is used as is; otherwise uploading starts
		// at position 0 of the index list.
		if (unUploadTimeFlowInfo.getSelectedLocalPic() == 0) {
			addTimeFlow();
		} else {
			new UploadAlbumPost().execute(0);
		}
	}

	private void addTimeFlow() {
		StringBuilder pictures = new StringBuilder();
		String photoIdStr = null;
		// Reads exactly the first 12 entries, so a shorter id list throws. Each valid id gets a
		// comma after it unless it sits at the list's last index; for example, twelve ids "5"
		// through "16" give "5,6,...,16".
		for (int j = 0; j < 12; j++) {
			photoIdStr = (String) unUploadTimeFlowInfo.getPhotoIds().get(j);

			long imageId = 0;
			try {
				// A null or non-numeric id leaves imageId at 0, so it counts as invalid.
				imageId = Long.valueOf(photoIdStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (imageId > 0) {
				pictures.append((String) unUploadTimeFlowInfo.getPhotoIds()
						.get(j));
				if ((j < (unUploadTimeFlowInfo.getPhotoIds().size() - 1))) {
					pictures.append(",");
				}
			} else {
				// An invalid photo id releases the lock and skips posting the timeflow
				canRun = true;
			}
		}

		// Still false only if none of the 12 ids was invalid.
		if (canRun == false) {
			UploadTimeflowView parm = new UploadTimeflowView();
			parm.setTitle(unUploadTimeFlowInfo.getTitle());
			parm.setUid(unUploadTimeFlowInfo.getUid());
			parm.setTid(unUploadTimeFlowInfo.getTid());
			parm.setCreatedDate(System.currentTimeMillis());
			parm.setDeviceId(2);
			parm.setPictures(pictures.toString());
			parm.setPublic_timeflow(unUploadTimeFlowInfo
					.getPublicLevel());

			// Location is taken from the helper's static fields when the post is built, not from
			// when the item was queued.
			parm.setLat(BrisaniaHelper.latitude);
			parm.setLng(BrisaniaHelper.longitude);

			new BrisaniaHttpAddTimeFlow().execute(parm);
		} else {
			// A row that cannot be posted is dropped so later queued timeflows are not blocked.
			try {
				dbManager.delete(dbUnUploadTimeFlows.get(0));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the assembled timeflow. The outcome reaches onPostExecute through mHttpStatusCode, and
	 * doInBackground always returns null.
	 */
	private class BrisaniaHttpAddTimeFlow extends
			AsyncTask<UploadTimeflowView, Void, Boolean> {
		@Override
		protected Boolean doInBackground(UploadTimeflowView... uploadTimeflows) {
			HttpEntity<UploadTimeflowView> requestEntity = null;
			try {

				requestEntity = new HttpEntity<UploadTimeflowView>(
						uploadTimeflows[0], requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				ResponseEntity<Boolean> response = restTemplate.exchange(
						"https://www.app-backend.example/mobile/timeline/timeflow/add", HttpMethod.POST,
						requestEntity, Boolean.class);

				mHttpStatusCode = response.getStatusCode().value();
			} catch (RestClientException e) {
				// A client error or non-2xx response is recorded as -1.
				mHttpStatusCode = -1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean isSuccese) {
			// The lock is released whatever the outcome; on any status other than 200 the row
			// stays queued for the next start.
			canRun = true;
			if (mHttpStatusCode == 200) {
				try {
					dbManager.delete(dbUnUploadTimeFlows.get(0));

					Intent intent = new Intent("BrisaniaMyTimeflowFragment");
					intent.putExtra("Option", "FRESH");
					sendBroadcast(intent);

				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uploads one local photo per task and starts the next task from onPostExecute, so the uploads
	 * run strictly in sequence.
	 */
	private class UploadAlbumPost extends AsyncTask<Integer, Void, Long> {
		private int param;
		private int index;

		@Override
		protected Long doInBackground(Integer... params) {
			param = params[0];
			// param is a position in the index list; index then selects both the image in
			// timeflowList and the slot in photoIds that receives its id.
			index = (Integer) unUploadTimeFlowInfo.getIndexs().get(param);
			ImageBean imageBean = (ImageBean) unUploadTimeFlowInfo
					.getTimeflowList().get(index);

			requestHeaders.set("Connection", "Close");
			Long photoId = (long) -1;
			try {
				if (imageBean.getPath() != null && imageBean.getPath().length() > 0) {
					UploadAlbum uploadAlbum = new UploadAlbum();
					uploadAlbum.setUid(unUploadTimeFlowInfo.getUid());
					uploadAlbum.setTid(unUploadTimeFlowInfo.getTid());
					uploadAlbum.setPhotoDate(imageBean.getPhotoDate());

					String data = BrisaniaHelper.getCompressPhotoFromPath(imageBean.getPath());

					// Empty compressed data returns 0 without changing mHttpStatusCode; that 0 is
					// stored as the id and later fails the positive-id check in addTimeFlow.
					if (data.length() <= 0) return (long) 0;

					uploadAlbum.setPhotoData(data);

					uploadAlbum.setPhotoName(System.currentTimeMillis() + "");

					if (imageBean.getMemo() != null) {
						uploadAlbum.setMemo(imageBean.getMemo());
					}

					HttpEntity<UploadAlbum> requestEntity = new HttpEntity<UploadAlbum>(
							uploadAlbum, requestHeaders);
					RestTemplate restTemplate = new RestTemplate();
					restTemplate.getMessageConverters().add(
							new StringHttpMessageConverter());
					restTemplate.getMessageConverters().add(
							new MappingJackson2HttpMessageConverter());
					ResponseEntity<Long> response = restTemplate.exchange(
							"https://www.app-backend.example/mobile/album/upload", HttpMethod.POST, requestEntity,
							Long.class);
					mHttpStatusCode = response.getStatusCode().value();
					// Only a 200 with a non-null body counts as success; anything else leaves
					// photoId at -1 with status -1.
					if (mHttpStatusCode == 200) {
						if (response.getBody() != null) {
							photoId = response.getBody();
						} else {
							mHttpStatusCode = -1;
						}
					} else {
						mHttpStatusCode = -1;
					}
				} else {
					mHttpStatusCode = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHttpStatusCode = -1;
			}
			return photoId;
		}

		@Override
		protected void onPostExecute(Long photoId) {
			// A failed upload releases the lock and keeps the row, so the whole row is tried again
			// on a later start.
			if (mHttpStatusCode == -1) {
				canRun = true;

			} else {

				// For example, index 4 and a returned id 981 store "981" in photoIds slot 4.
				unUploadTimeFlowInfo.getPhotoIds().set(index,
						String.format("%d", photoId));

				param++;
				// With 3 selected pictures, tasks run for params 0, 1 and 2, and then addTimeFlow
				// builds the post.
				if (param < unUploadTimeFlowInfo.getSelectedLocalPic()) {
					new UploadAlbumPost().execute(param);
				} else {
					addTimeFlow();
				}
			}
		}
	}
}
