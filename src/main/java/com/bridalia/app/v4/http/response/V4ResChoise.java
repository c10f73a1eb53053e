/*
 * Response wrapper whose data holds one ChoiseData, and ChoiseData groups six lists of
 * ChoiseOption id/name pairs under the keys degree, gender, service_year, studygoals, studybases
 * and is_work. Whatever fields come from V4ResBase sit beside data, which stays null until setData
 * is called.
 */
package com.bridalia.app.v4.http.response;

import java.util.List;

/**
 * 其他 选项
 */
public class V4ResChoise extends V4ResBase {

    private ChoiseData data;

    public ChoiseData getData() {
        return data;
    }

    public void setData(ChoiseData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing V4ResChoise instance. Each list
     * stays null until its setter runs, and every setter keeps the caller's list reference rather
     * than a copy.
     */
    public class ChoiseData {
        private List<ChoiseOption> degree;
        private List<ChoiseOption> gender;
        private List<ChoiseOption> service_year;
        private List<ChoiseOption> studygoals;
        private List<ChoiseOption> studybases;
        private List<ChoiseOption> is_work;

        public List<ChoiseOption> getIs_work() {
            return is_work;
        }

        public void setIs_work(List<ChoiseOption> is_work) {
            this.is_work = is_work;
        }

        public List<ChoiseOption> getDegree() {
            return degree;
        }

        public void setDegree(List<ChoiseOption> degree) {
            this.degree = degree;
        }

        public List<ChoiseOption> getGender() {
            return gender;
        }

        public void setGender(List<ChoiseOption> gender) {
            this.gender = gender;
        }

        public List<ChoiseOption> getService_year() {
            return service_year;
        }

        public void setService_year(List<ChoiseOption> service_year) {
            this.service_year = service_year;
        }

        public List<ChoiseOption> getStudygoals() {
            return studygoals;
        }

        public void setStudygoals(List<ChoiseOption> studygoals) {
            this.studygoals = studygoals;
        }

        public List<ChoiseOption> getStudybases() {
            return studybases;
        }

        public void setStudybases(List<ChoiseOption> studybases) {
            this.studybases = studybases;
        }
    }

    /**
     * Also a non-static inner class. It pairs a long id, which is 0 until set, with a name, which
     * is null until set.
     */
    public class ChoiseOption {

        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
