// Stand-in for the app's backend, which can't be had: the in-memory state of the server,
// reseeded from the classpath resource /stubserver/seed.json (stubs/server/res/stubserver/seed.json).
package com.la.stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All records of the backend. Field names of the seed file are the field names below. */
class Store {

	static class User {
		String id, username, password, token, deviceToken, phone, email, sex, avatar, avatarThumbnail, avatarUrl,
				userRank, province, city, district, qq, ww, birthday, profession, hobby, introduction;
	}

	static class Option {
		int id;
		String name;
	}

	static class Attribute {
		String id, name;
		List<Option> attributeOptions;
	}

	/** category: 1 theory, 2 practice, 3 diagnosis (home page lists 1..3); options: attribute option names. */
	static class Lesson {
		String id, title, createdTime, lecturer, content, imageUrl, videoId;
		List<String> tagNames, options;
		boolean online;
		float rating;
		int category, visits;
	}

	static class LessonComment {
		String id, lessonId, userId, content, createdTime;
		float rating;
	}

	static class Lecturer {
		String id, name, summary, imageUrl, username;
	}

	static class Link {
		String imageUrl, url, title;
	}

	static class Article {
		String id, category, title, author, content, imageUrl, releaseTime;
	}

	/** members: user id -> "1" member, "0" waiting for review. */
	static class Group {
		String id, name, area, number, introduction, avatar, avatarThumbnail, avatarUrl, privacy;
		int userCountMax;
		Map<String, String> members;
	}

	static class Diary {
		String id, userId, content, createdTime, position;
		double latitude, longitude;
		List<String> images, imageThumbnails;
	}

	static class Comment {
		String id, diaryId, userId, toUserId, content, createdTime;
	}

	/** A message of the messages tab, for user userId. */
	static class Message {
		String id, userId, title, content, createdTime;
		boolean isRead;
	}

	/** An @-message for user userId: fromUserId replied (content) under diary diaryId. */
	static class DiaryLog {
		String id, userId, fromUserId, diaryId, content, createdTime;
		boolean isRead;
	}

	static class Business {
		int business_id;
		String name, city, address;
		double latitude, longitude;
	}

	static class Version {
		String number, name, url, content;
	}

	Version version;
	List<String> serviceQQs, lessonKeywords;
	List<Attribute> attributes;
	List<Lesson> lessons;
	List<LessonComment> lessonComments;
	List<Lecturer> lecturers;
	List<Link> links;
	List<Article> articles;
	List<User> users;
	List<Group> groups;
	List<Diary> diaries;
	List<Comment> comments;
	List<Message> messages;
	List<DiaryLog> diaryLogs;
	List<Business> businesses;
	/** user id -> ids, in the order they were added. */
	Map<String, Set<String>> lessonFavors, lecturerFollows, diaryFavors;
	List<String> feedbacks = new ArrayList<String>();
	int nextId = 1000;

	static Store load() {
		try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("/stubserver/seed.json not on the classpath");
			}
			Store s = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Store.class);
			if (s.lessonFavors == null) s.lessonFavors = new LinkedHashMap<String, Set<String>>();
			if (s.lecturerFollows == null) s.lecturerFollows = new LinkedHashMap<String, Set<String>>();
			if (s.diaryFavors == null) s.diaryFavors = new LinkedHashMap<String, Set<String>>();
			return s;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	String newId(String prefix) {
		return prefix + (nextId++);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Set<String> setOf(Map<String, Set<String>> map, String userId) {
		Set<String> s = map.get(userId);
		if (s == null) {
			s = new LinkedHashSet<String>();
			map.put(userId, s);
		}
		return s;
	}

	User user(String id) {
		if (id == null) return null;
		for (User u : users) if (id.equals(u.id)) return u;
		return null;
	}

	User userByName(String name) {
		if (name == null) return null;
		for (User u : users) if (name.equals(u.username) || name.equals(u.phone)) return u;
		return null;
	}

	Lesson lesson(String id) {
		for (Lesson l : lessons) if (l.id.equals(id)) return l;
		return null;
	}

	Lecturer lecturer(String id) {
		for (Lecturer l : lecturers) if (l.id.equals(id)) return l;
		return null;
	}

	Article article(String id) {
		for (Article a : articles) if (a.id.equals(id)) return a;
		return null;
	}

	Group group(String id) {
		for (Group g : groups) if (g.id.equals(id)) return g;
		return null;
	}

	Diary diary(String id) {
		for (Diary d : diaries) if (d.id.equals(id)) return d;
		return null;
	}

	Comment comment(String id) {
		for (Comment c : comments) if (c.id.equals(id)) return c;
		return null;
	}

	Message message(String id, String userId) {
		for (Message m : messages) if (m.id.equals(id) && m.userId.equals(userId)) return m;
		return null;
	}

	DiaryLog diaryLog(String id, String userId) {
		for (DiaryLog l : diaryLogs) if (l.id.equals(id) && l.userId.equals(userId)) return l;
		return null;
	}
}
