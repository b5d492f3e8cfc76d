/*
 * Loads the subject catalogue from the asset json/json_subject_new.json into a process-wide
 * singleton. init parses its SubjectParseChild array into SubjectBody objects and fills a
 * code-to-name map. initParseForSQL rereads the file and returns its SubjectParseSQL object
 * without caching it. init must run first: before it, getSubjectList returns null.
 */
package com.miritix.k12ter.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12ter.util.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectManager {
	private List<SubjectBody> subjectBody;

	private Map<String, String> mapsSubject=new HashMap<String, String>();

	private SubjectManager() {
	}

	/**
	 * Holder idiom: the instance is built lazily and thread-safely on the first call.
	 */
	public static final SubjectManager getInstance() {
		return SlidMenuEntityHolder.INSTANCE;
	}

	public void init(Context context){
		String data=FileUtils.readByBytes(FileUtils.getAssetsFile(context,"json/json_subject_new.json"));
		data= JSON.parseObject(data).getString("SubjectParseChild");
		subjectBody=JSON.parseArray(data, SubjectBody.class);
		bindMap();
	}
	public JSONObject initParseForSQL(Context context){
		String data=FileUtils.readByBytes(FileUtils.getAssetsFile(context,"json/json_subject_new.json"));
		data= JSON.parseObject(data).getString("SubjectParseSQL");
		return JSON.parseObject(data);
	}

	public void bindMap(){
		for(SubjectBody sub:subjectBody){
			// A repeated kcode keeps the last name. The map is never cleared, so calling init
			// again merges into it.
			mapsSubject.put(sub.getKcode(),sub.getVname());
		}
	}

	public List<SubjectBody> getSubjectList(){
		return subjectBody;
	}


	public Map<String, String> getMapsSubject() {
		return mapsSubject;
	}

	public void setMapsSubject(Map<String, String> mapsSubject) {
		this.mapsSubject = mapsSubject;
	}

	private static class SlidMenuEntityHolder {
		private static final SubjectManager INSTANCE = new SubjectManager();
	}
}
