// Stand-in for the social SDK's share entity, handed to share listeners; it carries nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
