/*
 * Value holder that pairs an INFO or ERROR severity with a message text; toString renders it as,
 * for example, "ERROR: text".
 */
package hu.galneto.szepkartya.communication;

public class OutputMessage
{

	private String	message;

	private Severity type;

	public OutputMessage(Severity type, String message)
	{
		setMessage(message);
		setType(type);
	}
	
	public String getMessage()
	{
		return message;
	}

	public Severity getType()
	{
		return type;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setType(Severity type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		// Throws NullPointerException when the type is null.
		return getType().toString()+": "+getMessage();
	}

	public enum Severity
	{

		INFO, ERROR;
	}

}
