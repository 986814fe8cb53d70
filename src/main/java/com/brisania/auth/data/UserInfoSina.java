package com.brisania.auth.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Java Bean for using with Jackson to map user info response from Sina api.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class UserInfoSina implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -7779047831143008084L;
	private Long id;
    private String name;
    /**
     * Underscored names make the setter and getter names match the JSON keys, which Jackson uses
     * as property names.
     */
    private String profile_image_url;
    private String gender;

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }



    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

		public Long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getProfile_image_url() {
			return profile_image_url;
		}
    
		public void setGender(String gender) {
			this.gender = gender;
		}
		
		public String getGender() {
			return gender;
		}
}
