package com.galbevio.icity.ui;

/**
 * Named by the Dagger component only; nothing starts it.
 */
public class NewsActivity extends BootstrapActivity {
}
