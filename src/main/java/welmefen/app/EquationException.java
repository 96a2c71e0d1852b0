package welmefen.app;

import java.io.PrintStream;
import java.io.PrintWriter;

import welmefen.resources.Messages;

/**
 * Exceptions encountered by the WebEQ engine.
 */
public class EquationException extends Exception
{

    /**
     * The underlying cause of this exception, if any.
     */
    protected Throwable nestedException;

    /**
     * Constructs an exception with a detail message.
     */
    public EquationException( String msg )
	{
		super( msg );
	}

    /**
     * Constructs an exception with a nested exception.
     */
    public EquationException( Throwable e )
	{
		// The message is e.toString(), so e must not be null.
		this( e.toString(), e );
	}

    /**
     * Constructs an exception using a detail message and a nested exception.
     */
    public EquationException( String msg, Throwable e )
	{
		// The cause is kept here, not handed to Throwable, so the printStackTrace overloads print
		// it themselves.
		super( msg );
		this.nestedException = e;
	}

    /**
     * Get the nested exception.
     */
    public Throwable getNestedException()
	{
		return nestedException;
	}

    /**
     * Prints stack trace to stdout.
     */
    public void printStackTrace()
	{
		// Throwable prints to stderr, but the "Root Cause" header goes to stdout, so the two can
		// interleave.
		super.printStackTrace();
		if ( this.nestedException != null )
	    {
				System.out.println(Messages.getString("Root Cause:") + nestedException );
				this.nestedException.printStackTrace();
		}
	}

    /**
     * Prints stack trace to a stream.
     */
    public void printStackTrace( PrintStream ps )
	{
		super.printStackTrace( ps );
		if ( this.nestedException != null )
	    {
				ps.println(Messages.getString("Root Cause:") + nestedException );
				this.nestedException.printStackTrace( ps );
		}
	}

    /**
     * Prints stack trace to a writer.
     */
    public void printStackTrace( PrintWriter pw )
	{
		super.printStackTrace( pw );
		if ( this.nestedException != null )
	    {
				pw.println(Messages.getString("Root Cause:") + nestedException );
				this.nestedException.printStackTrace( pw );
		}
	}

}
