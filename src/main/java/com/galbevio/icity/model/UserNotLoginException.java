package com.galbevio.icity.model;

/**
 * This exception indicating an user haven't login to GalbevioAccount which is essential for
 * activities like payment.
 *
 */
public class UserNotLoginException extends RuntimeException {
}
