/*
 * Counts successful and failed operations, keeps a recommended count and a timestamp in seconds,
 * and decides from them whether a recommendation is due.
 */
package com.teltenex.gardepro.model;

public class OperationStatistic {
    private int timesSucceed;
    private int timesFailed;
    private int recommended;
    private long timeTicket;
    /**
     * Counts start at zero and timeTicket at 0, so the seven-day check passes at once.
     */
    public OperationStatistic(){

    }
    public OperationStatistic(int timesSucceed,int timesFailed,int recommended,long timeTicket){
        this.timesSucceed = timesSucceed;
        this.timesFailed = timesFailed;
        this.recommended = recommended;
        this.timeTicket = timeTicket;
    }


    public int getTimesSucceed() {
        return timesSucceed;
    }

    public void setTimesSucceed(int timesSucceed) {
        this.timesSucceed = timesSucceed;
    }

    public int getTimesFailed() {
        return timesFailed;
    }

    public void setTimesFailed(int timesFailed) {
        this.timesFailed = timesFailed;
    }

    public int getRecommended() {
        return recommended;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    /**
     * 默认根据条件满足推荐升级
     */
    public boolean isRecommendedCondSatisfied(){

        //这里是距离上次操作7天（604800 (s)），
        if( (System.currentTimeMillis()/1000 - timeTicket) < 604800 ){
            // Example: a timeTicket one day ago gives 86400 seconds, which is under the limit, so
            // false is returned before any count is checked.
            return  false;
        }

        // Once one recommendation has been counted, no further one is suggested.
        if (getRecommended()>=1) {
            return  false;
        }
        if (timesFailed>=3) {
            return false;
        }
        // Requires zero failures and at least six successes: 6 successes with 0 failures passes,
        // while 1 or 2 failures fall through to false.
        if(timesFailed==0 && timesSucceed>5) {
            return true;
        }
        return false;
    }

    public long getTimeTicket() {
        return timeTicket;
    }

    public void setTimeTicket(long timeTicket) {
        this.timeTicket = timeTicket;
    }

    /**
     * Counters grow without a bound, and only this object changes.
     */
    public void addSuccessTimes(){
        this.timesSucceed++;
    }

    public void addFailedTimes(){
        this.timesFailed++;
    }

}
