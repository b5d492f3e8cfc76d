package com.miritix.k12.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.miritix.k12ter.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules the adapters and screens rely on, on models parsed from the server's JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	@Test
	public void noticeAndHomeworkPicturesSplitOnHash() {
		NoticeBody notice = JSON.parseObject("{\"noticeType\":\"not_02\",\"picUrl\":\"upload/a.png#upload/b.png#\"}",
				NoticeBody.class);
		assertTrue(notice.isImg());
		assertArrayEquals(new String[] { "upload/a.png", "upload/b.png" }, notice.getImg());

		TaskMainBody task = JSON.parseObject("{\"course\":\"yw\",\"picUrl\":\"\"}", TaskMainBody.class);
		assertFalse(task.isImg());
		assertEquals(0, task.getImg().length);
		task.setPicUrl(null);
		assertFalse(task.isImg());
		// a cached list written back as JSON parses again with the same pictures
		assertArrayEquals(notice.getImg(), JSON.parseArray(JSON.toJSONString(Arrays.asList(notice)),
				NoticeBody.class).get(0).getImg());
	}

	@Test
	public void circlePostLikesCommentsAndPictures() {
		FriendDynamics post = JSON.parseObject("{\"circleId\":\"c1\",\"userId\":\"10002\",\"isLike\":\"0\","
				+ "\"picUrl\":\"upload/a.png#\",\"teacherInfo\":{\"head\":\"heads/10002.png\",\"name\":\"李军\"},"
				+ "\"likes\":[{\"userId\":\"10003\",\"likeName\":\"张伟\"}]}", FriendDynamics.class);
		assertFalse(post.getIsLocal());
		assertEquals("heads/10002.png", post.getCircleUserHead());
		assertEquals(1, post.ImgType());
		assertEquals(Arrays.asList(Globals.SERVER_URL + "upload/a.png"), post.getImgArray());
		assertTrue(post.CommIsNull());
		post.getComments().add(new FriendDynaComments());
		assertFalse(post.CommIsNull());

		LikeUser me = new LikeUser();
		me.setUserId("10001");
		me.setLikeName("王芳");
		post.AddLike(me);
		assertEquals("张伟，王芳", post.GetLikeUser());
		post.removeLike("10003");
		post.removeLike("10001");
		assertTrue(post.LikesNull());

		FriendDynamics local = new FriendDynamics();
		local.setPicUrl("/sdcard/DCIM/a.jpg#");
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), local.getImgArray());
		local.setPicUrl("");
		assertEquals(0, local.ImgType());

		FriendDynaComments reply = new FriendDynaComments();
		assertFalse(reply.byReplyIsExist());
		reply.setByReplyName("李军");
		assertTrue(reply.byReplyIsExist());
	}

	@Test
	public void searchMatchesPartOfTheName() {
		List<MailListBody> teachers = JSON.parseArray("[{\"id\":\"10001\",\"name\":\"王芳\",\"mobile\":\"1\"},"
				+ "{\"id\":\"10002\",\"name\":\"李军\"}]", MailListBody.class);
		assertTrue(teachers.get(0).is_eques("王"));
		assertTrue(teachers.get(0).is_eques("王芳"));
		assertFalse(teachers.get(1).is_eques("王"));
		PStudent student = JSON.parseArray("[{\"sclassId\":\"301\",\"students\":[{\"studentName\":\"刘洋\","
				+ "\"memberId\":\"20001\"}]}]", PClasses.class).get(0).getStudents().get(0);
		assertTrue(student.is_eques("洋"));
		assertFalse(student.is_eques("赵"));
	}

	@Test
	public void subjectsEqualByCodeAndClassesByIdAndName() {
		Set<SubjectBody> subjects = new HashSet<SubjectBody>();
		subjects.add(new SubjectBody("yw", "语文"));
		subjects.add(new SubjectBody("yw", "其它"));
		subjects.add(new SubjectBody("sx", "数学"));
		assertEquals(2, subjects.size());

		List<CourseClassBody> selected = new ArrayList<CourseClassBody>();
		selected.add(new CourseClassBody("1", "301", "一年级1班"));
		selected.add(new CourseClassBody("1", "302", "一年级2班"));
		assertTrue(selected.contains(new CourseClassBody("1", "301", "一年级1班")));
		assertFalse(selected.contains(new CourseClassBody("1", "303", "一年级1班")));
		selected.remove(new CourseClassBody("1", "302", "一年级2班"));
		assertEquals(1, selected.size());
		assertTrue(selected.get(0).isExistence("一年级1班"));
	}
}
