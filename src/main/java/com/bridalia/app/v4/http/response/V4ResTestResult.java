/*
 * Response wrapper whose data holds two int counts of correct and false quizzes. Both read 0 until
 * set, and no total is derived from them.
 */
package com.bridalia.app.v4.http.response;

public class V4ResTestResult extends V4ResBase {

    private TestResultData data;

    public TestResultData getData() {
        return data;
    }

    public void setData(TestResultData data) {
        this.data = data;
    }

    /**
     * Non-static inner class tied to an enclosing V4ResTestResult. correct_quizs and false_quizs
     * are set separately, so their sum is simply whatever values were stored.
     */
    public class TestResultData {

        private int correct_quizs;
        private int false_quizs;

        public int getCorrect_quizs() {
            return correct_quizs;
        }

        public void setCorrect_quizs(int correct_quizs) {
            this.correct_quizs = correct_quizs;
        }

        public int getFalse_quizs() {
            return false_quizs;
        }

        public void setFalse_quizs(int false_quizs) {
            this.false_quizs = false_quizs;
        }
    }
}
