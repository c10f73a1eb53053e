/*
 * Builds one set of DAOs for a session over a shared database. The constructor clones each
 * DaoConfig from the map DaoMaster filled, gives each clone an identity scope of the requested
 * type, constructs one DAO on each clone, and maps entity classes to their DAOs. The getters hand
 * those DAOs out, and clear drops cached entities while leaving the tables alone. The map must
 * already hold all ten DAO classes when the constructor runs.
 */
package com.bridalia.app.v2.dao;

import android.database.sqlite.SQLiteDatabase;

import com.bridalia.app.v2.entity.AdItem;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.DownloadInfoEntity;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.entity.TeacherItem;
import com.bridalia.app.v3.entity.ActivityItem;
import com.bridalia.app.v3.entity.ArticleItem;
import com.bridalia.app.v3.entity.AskItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	/**
	 * Per-session copies of the master's configs; each holds its own identity scope, so two
	 * sessions do not share cached entities.
	 */
	private final DaoConfig cfgTeacher;
	private final DaoConfig cfgCareer;
	private final DaoConfig cfgCourse;
	private final DaoConfig cfgAd;
	private final DaoConfig cfgMyCourse;
	private final DaoConfig cfgDownload;
	
	private final DaoConfig cfgCircleAsk;
	private final DaoConfig cfgCircleArt;
	private final DaoConfig cfgCircleAct;
	private final DaoConfig cfgCommonJson;
	
	/**
	 * The same ten configs in creation order, kept so the scope setup loop and clear can walk all
	 * of them.
	 */
	private List<DaoConfig> configs = new ArrayList<DaoConfig>();

	private final TeacherDao teacherDao;
	private final CareerDao careerDao;
	private final CourseDao courseDao;
	private final AdDao adDao;
	private final MyCourseDao myCourseDao;
	private final DownloadDao downloadDao;
	
	private final CircleAskDao circleAskDao;
	private final CircleArtDao circleArtDao;
	private final CircleActDao circleActDao;
	private final CommonJsonDao commonJsonDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// get returns null and clone then throws if DaoMaster did not register this DAO class;
		// cloning keeps this session's cache out of the master's config.
		cfgTeacher = daoConfigMap.get(TeacherDao.class).clone();
		configs.add(cfgTeacher);

		cfgCareer = daoConfigMap.get(CareerDao.class).clone();
		configs.add(cfgCareer);

		cfgCourse = daoConfigMap.get(CourseDao.class).clone();
		configs.add(cfgCourse);

		cfgAd = daoConfigMap.get(AdDao.class).clone();
		configs.add(cfgAd);

		cfgMyCourse = daoConfigMap.get(MyCourseDao.class).clone();
		configs.add(cfgMyCourse);

		cfgDownload = daoConfigMap.get(DownloadDao.class).clone();
		configs.add(cfgDownload);

		cfgCircleAsk = daoConfigMap.get(CircleAskDao.class).clone();
		configs.add(cfgCircleAsk);
		
		cfgCircleArt = daoConfigMap.get(CircleArtDao.class).clone();
		configs.add(cfgCircleArt);
		
		cfgCircleAct = daoConfigMap.get(CircleActDao.class).clone();
		configs.add(cfgCircleAct);
		
		cfgCommonJson = daoConfigMap.get(CommonJsonDao.class).clone();
		configs.add(cfgCommonJson);
		
		// Scopes are set up before any DAO is built, because each DAO takes its cache from the
		// config it is given.
		for (DaoConfig cfg : configs) {
			cfg.initIdentityScope(type);
		}

		teacherDao = new TeacherDao(cfgTeacher, this);
		careerDao = new CareerDao(cfgCareer, this);
		courseDao = new CourseDao(cfgCourse, this);
		adDao = new AdDao(cfgAd, this);
		myCourseDao = new MyCourseDao(cfgMyCourse, this);
		downloadDao = new DownloadDao(cfgDownload, this);

		circleAskDao = new CircleAskDao(cfgCircleAsk, this);
		circleArtDao = new CircleArtDao(cfgCircleArt, this);
		circleActDao = new CircleActDao(cfgCircleAct, this);
		commonJsonDao = new CommonJsonDao(cfgCommonJson, this);
		
		// registerDao maps an entity class to its DAO so the session's generic calls such as
		// insert(entity) can find it; commonJsonDao gets no mapping here and is reached through
		// getCommonJsonDao alone.
		registerDao(TeacherItem.class, teacherDao);
		registerDao(CareerCourseItem.class, careerDao);
		registerDao(ExcellentCourseItem.class, courseDao);
		registerDao(AdItem.class, adDao);
		registerDao(MyCourseItem.class, myCourseDao);
		registerDao(DownloadInfoEntity.class, downloadDao);
		
		registerDao(AskItem.class, circleAskDao);
		registerDao(ArticleItem.class, circleArtDao);
		registerDao(ActivityItem.class, circleActDao);
	}
	
	/**
	 * Empties each config's cache; database rows are untouched, and later loads build new entity
	 * objects from the cursor.
	 */
	public void clear() {
		for (DaoConfig cfg : configs) {
			cfg.getIdentityScope().clear();
		}
	}

	public TeacherDao getTeacherDao() {
		return teacherDao;
	}

	public CareerDao getCareerDao() {
		return careerDao;
	}

	public CourseDao getCourseDao() {
		return courseDao;
	}

	public AdDao getAdDao() {
		return adDao;
	}

	public MyCourseDao getMyCourseDao() {
		return myCourseDao;
	}

	public DownloadDao getDownloadDao() {
		return downloadDao;
	}
	
	public CircleAskDao getCircleAskDao() {
		return circleAskDao;
	}

	public CircleArtDao getCircleArtDao() {
		return circleArtDao;
	}

	public CircleActDao getCircleActDao() {
		return circleActDao;
	}
	
	public CommonJsonDao getCommonJsonDao() {
		return commonJsonDao;
	}

}
