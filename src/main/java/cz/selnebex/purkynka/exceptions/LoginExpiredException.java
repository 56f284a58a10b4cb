package cz.selnebex.purkynka.exceptions;

import java.io.IOException;

/**
 * Lze vyhodit pokud je přihlášení již neplatné a musí být obnoveno
 */
public class LoginExpiredException extends IOException {}
