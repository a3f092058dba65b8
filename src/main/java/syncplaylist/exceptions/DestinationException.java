/*
 * IOException subtype adding no state; offers no-argument and message constructors only.
 */
package syncplaylist.exceptions;

import java.io.IOException;

public class DestinationException extends IOException{

    public DestinationException () { super(); }

    public DestinationException(String gripe) { super(gripe); }


}
