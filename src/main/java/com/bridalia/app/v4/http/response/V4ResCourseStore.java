/*
 * Response wrapper whose data is a CourseStoreData holding six lists. Four of them (list,
 * new_course, recommend, course) hold V4Course, and two (career_list, career_course) hold
 * V4Career. Data and every list stay null until their setters are called.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Course;

import java.util.List;

public class V4ResCourseStore extends V4ResBase {

    private CourseStoreData data;

    public CourseStoreData getData() {
        return data;
    }

    public void setData(CourseStoreData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing V4ResCourseStore. Setters keep the
     * caller's list reference, so changes to that list later show through the getters.
     */
    public class CourseStoreData {
        private List<V4Course> list;
        private List<V4Course> new_course;
        private List<V4Course> recommend;
        /**
         * career_list and career_course are typed V4Career, unlike the other four lists, so code
         * reading them must not treat their elements as V4Course.
         */
        private List<V4Career> career_list;
        private List<V4Course> course;
        private List<V4Career> career_course;

        public List<V4Course> getList() {
            return list;
        }

        public void setList(List<V4Course> list) {
            this.list = list;
        }

        public List<V4Course> getNew_course() {
            return new_course;
        }

        public void setNew_course(List<V4Course> new_course) {
            this.new_course = new_course;
        }

        public List<V4Course> getRecommend() {
            return recommend;
        }

        public void setRecommend(List<V4Course> recommend) {
            this.recommend = recommend;
        }

        public List<V4Career> getCareer_list() {
            return career_list;
        }

        public void setCareer_list(List<V4Career> career_list) {
            this.career_list = career_list;
        }

        public List<V4Course> getCourse() {
            return course;
        }

        public void setCourse(List<V4Course> course) {
            this.course = course;
        }

        public List<V4Career> getCareer_course() {
            return career_course;
        }

        public void setCareer_course(List<V4Career> career_course) {
            this.career_course = career_course;
        }
    }
}
