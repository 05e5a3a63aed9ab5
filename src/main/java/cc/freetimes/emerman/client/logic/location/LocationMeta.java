/*
 * A chosen location (preview image file name, title, content text and coordinates) held as a plain
 * Serializable bean, which GetLocationActivity returns as an Intent extra.
 */
package cc.freetimes.emerman.client.logic.location;

import com.google.gson.Gson;

import java.io.Serializable;

public class LocationMeta implements Serializable {

  // 预览图文件名称
  private String prewviewImgFileName;
  private String locationTitle;
  private String locationContent;
  private double latitude;
  private double longitude;


  /**
   * Gson fills fields by their declared names, so JSON keys must use the spellings as they stand,
   * including prewviewImgFileName. Missing keys leave null strings and zero coordinates.
   */
  public static LocationMeta fromJSON(String json) {
    return new Gson().fromJson(json, LocationMeta.class);
  }


  public double getLatitude() {
    return latitude;
  }

  public String getLocationContent() {
    return locationContent;
  }

  public String getLocationTitle() {
    return locationTitle;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getPrewviewImgFileName() {
    return prewviewImgFileName;
  }


  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLocationContent(String locationContent) {
    this.locationContent = locationContent;
  }

  public void setLocationTitle(String locationTitle) {
    this.locationTitle = locationTitle;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setPrewviewImgFileName(String prewviewImgFileName) {
    this.prewviewImgFileName = prewviewImgFileName;
  }
}
