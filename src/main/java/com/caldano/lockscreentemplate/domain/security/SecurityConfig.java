package com.caldano.lockscreentemplate.domain.security;

/**
 * Holds both a pattern and a pin; securityType decides which one getPassword returns.
 */
public class SecurityConfig {
    private String pattern;
    private String pin;
    private PinStyle pinStyleType;
    private SecurityType securityType;

    public SecurityConfig() {
    }


    public SecurityConfig(String pattern, String pin, SecurityType securityType, PinStyle pinStyleType) {
        this.pattern = pattern;
        this.pin = pin;
        this.securityType = securityType;
        this.pinStyleType = pinStyleType;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinStyleType(PinStyle pinStyleType) {
        this.pinStyleType = pinStyleType;
    }

    public PinStyle getPinStyleType() {
        return pinStyleType;
    }

    public SecurityType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(SecurityType securityType) {
        this.securityType = securityType;
    }

    /**
     * securityType must be set first: the no-arg constructor leaves it null, and a switch on a
     * null enum throws NullPointerException.
     */
    public String getPassword(){

        switch (securityType){
            case PATTERN:
                return pattern;
            case PIN:
                return pin;
            case UNDEFINED:
                return "";
            default:
                return "";

        }

    }

    /**
     * The unused credential is "" rather than null.
     */
    public static SecurityConfig createForPin(String pin, PinStyle pinStyleType) {
        return new SecurityConfig("", pin, SecurityType.PIN, pinStyleType);
    }

    /**
     * Pattern configs carry a null pin style.
     */
    public static SecurityConfig createForPattern(String pattern) {
        return new SecurityConfig(pattern, "", SecurityType.PATTERN, null);

    }



    /**
     * UNDEFINED type with both credentials "" and no pin style, so getPassword returns "".
     */
    public static SecurityConfig createEmpty(){
        return new SecurityConfig("","",SecurityType.UNDEFINED,null);
    }
}
