/*
 * Keeps local tables of greeting messages, questions and labels fetched from the server, and reads
 * them back for callers. syncFromServer sends three requests. Each success callback moves its work
 * onto the worker queue. There it clears the matching table only if the response array is
 * non-empty, then builds and stores one entity per element. Greetings and labels whose sex field
 * matches the signed-in account's sex are skipped, while every question is stored. The query and
 * save methods reach the three DAOs through the single lazily created instance, which the
 * callbacks also use.
 */
package com.obvanor.hi7.hi7client.bottle;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.database.SyncHelloMesDao;
import com.obvanor.hi7.hi7client.database.SyncLabelDao;
import com.obvanor.hi7.hi7client.database.SyncQuestionDao;
import com.obvanor.hi7.hi7client.entity.SyncHelloMesEntity;
import com.obvanor.hi7.hi7client.entity.SyncLabelEntity;
import com.obvanor.hi7.hi7client.entity.SyncQuestionEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyncManager
{
	/**
	 * Created on the first getInstance call and reused for the life of the process.
	 */
	private static SyncManager instance;

	private final SyncQuestionDao questionDao = new SyncQuestionDao();
	private final SyncLabelDao labelDao = new SyncLabelDao();
	private final SyncHelloMesDao helloMessageDao = new SyncHelloMesDao();

	public static SyncManager getInstance()
	{
		// The null check and the assignment both run under the class lock, so two threads racing
		// on first use still get one shared instance and one set of DAOs.
		synchronized (SyncManager.class)
		{
			if (instance == null)
			{
				instance = new SyncManager();
			}
		}
		return instance;
	}

	private SyncManager()
	{
	}


	public void saveQuestion(SyncQuestionEntity question)
	{
		questionDao.save(question);
	}

	public void clearQuestions()
	{
		questionDao.deleteAll();
	}

	public void clearLabels()
	{
		labelDao.deleteAll();
	}

	public void clearHelloMessages()
	{
		helloMessageDao.deleteAll();
	}

	public void saveLabel(SyncLabelEntity label)
	{
		labelDao.saveIfAbsent(label);
	}

	public List<SyncLabelEntity> queryLabelPage(long lastId, String type, int limit)
	{
		// lastId is narrowed to int before reaching the DAO, so values above Integer.MAX_VALUE
		// wrap, e.g. 2147483648L becomes -2147483648.
		return labelDao.findByTypePage(limit, type, (int) lastId);
	}

	public List<SyncLabelEntity> queryLabels(String type)
	{
		return labelDao.findByType(type);
	}

	public List<SyncQuestionEntity> getAllQuestions()
	{
		return questionDao.findAll();
	}

	public List<SyncQuestionEntity> queryQuestions(String sex)
	{
		return questionDao.findByType(sex);
	}

	public List<SyncQuestionEntity> getPendingQuestions()
	{
		return questionDao.findDistinctTypes();
	}

	public List<SyncHelloMesEntity> queryHelloMessages(int sex)
	{
		// The argument goes to findByStatus, so it is compared with the value stored from each
		// greeting's "status" field, not with "nsex".
		return helloMessageDao.findByStatus(sex);
	}

	public void saveHelloMessage(SyncHelloMesEntity helloMessage)
	{
		helloMessageDao.save(helloMessage);
	}

	public void syncFromServer()
	{
		// The three requests are fired back to back without waiting, so their callbacks can finish
		// in any order and can overlap on the worker queue.
		BusinessRequest request = ApiRequests.wantedNoticesSyncRequest();
		 request.setCallback(new HttpCallbackEmptyImplements(){

		 public void onSuccess(MSHttpRequest r, final Object data)
		 {
		 // Parsing and database writes are moved off the callback thread onto the shared worker
		 // queue.
		 GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
		@Override
		public void run() {
		 JSONArray array = (JSONArray) data;
		 // Clearing only on a non-empty array means an empty response keeps the previous greetings
		 // rather than wiping the table.
		 if (array.length() > 0){
		 SyncManager.getInstance().clearHelloMessages();
		 }
		 for (int i = 0; i < array.length(); i++)
		 {
		 SyncHelloMesEntity entity = new SyncHelloMesEntity();
		 JSONObject obj = array.optJSONObject(i);
		 entity.setNid(obj.optInt("nid"));
		 entity.setContent(obj.optString("content"));
		 entity.setStatus(obj.optInt("status"));
		 // The string comparison keeps a greeting only for the other sex: with account sex 1,
		 // "nsex" "1" is skipped and "2" is stored. A missing "nsex" gives "" and is always
		 // stored.
		 if (!obj.optString("nsex").equals(String.valueOf(SessionManager.getInstance().getAccount().getSex())))
		 SyncManager.getInstance().saveHelloMessage(entity);
		 }
		}
		});
		 }
		 });
		 request.execute();

		BusinessRequest request1 = ApiRequests.wantedQuestionsSyncRequest();
		request1.setCallback(new HttpCallbackEmptyImplements(){

            public void onSuccess(MSHttpRequest r, final Object data)
            {
                GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0){
                        SyncManager.getInstance().clearQuestions();
                    }
                    for (int i = 0; i < array.length(); i++)
                    {
                        SyncQuestionEntity entity = new SyncQuestionEntity();
                        JSONObject questionobj = array.optJSONObject(i);
                        entity.setQid(questionobj.optInt("qid"));
                        entity.setContent(questionobj.optString("content"));
                        entity.setType(questionobj.optString("type"));
                        // Unlike greetings and labels, questions have no sex filter, so every
                        // element of a non-empty response replaces the old rows.
                        SyncManager.getInstance().saveQuestion(entity);
                    }
                }
                });
            }
        });
		request1.execute();

		BusinessRequest request2 = ApiRequests.wantedTagsSyncRequest();
		request2.setCallback(new HttpCallbackEmptyImplements(){

            public void onSuccess(MSHttpRequest r, final Object data)
            {
                GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0){
                        SyncManager.getInstance().clearLabels();
                    }
                    for (int i = 0; i < array.length(); i++)
                    {
                        SyncLabelEntity entity = new SyncLabelEntity();
                        JSONObject obj = array.optJSONObject(i);
                        entity.setTagId(obj.optInt("tagId"));
                        entity.setContent(obj.optString("content"));
                        entity.setTagSex(obj.optString("tagSex"));
                        entity.setTagType(obj.optString("tagType"));
                        // Same filter as greetings, using "tagSex". The event below is posted even
                        // when the array is empty and nothing was cleared or stored.
                        if (!obj.optString("tagSex").equals(String.valueOf(SessionManager.getInstance().getAccount().getSex())))
                            SyncManager.getInstance().saveLabel(entity);
                    }
                    // The publish screen reloads its labels and questions once the labels are stored.
                    EventBus.getDefault().post(new WarrantEvent("update_data_to_net"));
                }
                });
            }
        });
		request2.execute();
	}
}
