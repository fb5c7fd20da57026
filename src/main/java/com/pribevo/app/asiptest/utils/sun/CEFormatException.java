package com.pribevo.app.asiptest.utils.sun;

import java.io.IOException;

/**
 * An exception that is thrown by a CharacterEncoding class when it encounters
 * badly formatted strings.
 */
public class CEFormatException extends IOException {
    /**
     * The message describes the bad input; being an IOException, IOException handlers catch it
     * too.
     */
    public CEFormatException(String s) {
        super(s);
    }
}
