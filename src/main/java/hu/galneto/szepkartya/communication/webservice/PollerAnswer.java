/*
 * Mutable holder for a decoded answer string and a transaction id. Poller fills both for normal
 * calls. It fills only the answer for "dummy" calls, leaving the id null, and WebServiceCall sets
 * a fixed id when simulating.
 */
package hu.galneto.szepkartya.communication.webservice;

public class PollerAnswer
{
    private String answerStr;
    private String transactionId;
    
    public PollerAnswer()
    {
    }

    public String getAnswerStr()
    {
        return answerStr;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setAnswerStr(String answerStr)
    {
        this.answerStr = answerStr;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }
}
