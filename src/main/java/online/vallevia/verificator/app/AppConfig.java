package online.vallevia.verificator.app;

public class AppConfig {

    /**
     * The scanner opens a code only when it starts with one of these prefixes.
     */
    public static final String[] VALID_URL_PREFIXES = {"https://vallevia.online/"};

    /**
     * Issued by the SDK's vendor for the licence download; none is made here, so it stays empty.
     */
    public static final String NEOMEDIA_CUSTOMER_KEY = "";
}
