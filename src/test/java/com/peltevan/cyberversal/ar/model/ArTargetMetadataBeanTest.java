/*
 * Parses one fixed target-metadata JSON through CyberUtility's Gson and checks which image URL and
 * which actions the bean yields, first under the US locale, then under the Taiwan and China
 * locales. The default locale is the shared state: each test sets it before parsing or calling
 * isInChina, and tearDown restores the one captured when the test object was made, so later tests
 * don't run as China.
 */
package com.peltevan.cyberversal.ar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltevan.ar.AppTestSupport;
import com.peltevan.cyberversal.CyberUtility;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArTargetMetadataBeanTest {

	/**
	 * Captured at construction, before any test changes it; JUnit 4 makes a new instance for each
	 * test method.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		AppTestSupport.reset();
	}

	/** A Photo job with Cn medias, a Movie job with an empty Cn list, an unknown type and two invalid jobs. */
	private static ArTargetMetadataBean parse(String mainImageCn) {
		// The fourth job has only three Button numbers and the fifth has no Medias; these are the
		// two invalid jobs the tests expect to be dropped.
		return CyberUtility.getGson().fromJson("{\"TargetName\":\"t1\",\"MainImage\":\"http://h/main.png\","
				+ "\"MainImageCn\":\"" + mainImageCn + "\",\"Jobs\":["
				+ "{\"Type\":\"Photo\",\"Button\":[1,2,3,4],\"Medias\":[\"g1\",\"g2\"],\"MediasCn\":[\"c1\"]},"
				+ "{\"Type\":\"Audio\",\"Button\":[1,2,3,4],\"Medias\":[\"a\"]},"
				+ "{\"Type\":\"Movie\",\"Button\":[5,6,7,8],\"Medias\":[\"v1\"],\"MediasCn\":[]},"
				+ "{\"Type\":\"Photo\",\"Button\":[1,2,3],\"Medias\":[\"g\"]},"
				+ "{\"Type\":\"Movie\",\"Button\":[1,2,3,4]}]}", ArTargetMetadataBean.class);
	}

	@Test
	public void validJobsBecomeTheirActionsInOrder() {
		Locale.setDefault(Locale.US);
		ArTargetMetadataBean bean = parse("http://h/cn.png");
		assertEquals("http://h/main.png", bean.getArImageUrl());
		List<ArActionBase> actions = bean.getActions();
		// Two of five jobs: the Audio job and both invalid jobs yield no action.
		assertEquals(2, actions.size());
		assertEquals(Arrays.asList("g1", "g2"), ((ArActionGallery) actions.get(0)).getImageUrls());
		ArActionVideo video = (ArActionVideo) actions.get(1);
		assertEquals("v1", video.getVideoUrl());
		// The test expects Button [5,6,7,8] to give its first number as the translation X and its
		// fourth as the height.
		assertEquals(5, video.getButtonTranslationX());
		assertEquals(8, video.getButtonHeight());
	}

	@Test
	public void inChinaCnEntriesArePicked() {
		// Taiwan (zh_TW) shares the zh language with China (zh_CN), so this shows isInChina goes
		// by country, not by language alone.
		Locale.setDefault(Locale.TAIWAN);
		assertFalse(CyberUtility.isInChina());
		Locale.setDefault(Locale.CHINA);
		assertTrue(CyberUtility.isInChina());

		assertEquals("http://h/cn.png", parse("http://h/cn.png").getArImageUrl());
		// With an empty MainImageCn, the test expects a fallback to MainImage.
		ArTargetMetadataBean bean = parse("");
		assertEquals("http://h/main.png", bean.getArImageUrl());
		// The Movie job's empty Cn list makes it invalid; the Photo job shows its Cn medias.
		List<ArActionBase> actions = bean.getActions();
		assertEquals(1, actions.size());
		assertEquals(Arrays.asList("c1"), ((ArActionGallery) actions.get(0)).getImageUrls());
	}
}
