package com.pribevo.app.asiptest.utils.sun;

import java.io.IOException;

/**
 * This CEStreamExhausted Exception is thrown by a CharacterEncoder
 * class when it detects the Stream Exhausted indicator.
 */
public class CEStreamExhausted extends IOException {}
