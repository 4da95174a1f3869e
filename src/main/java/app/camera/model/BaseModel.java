/*
 * Empty base class that ImageInfo extends.
 */
package app.camera.model;

public class BaseModel {
}
