package com.soltevel.app.car.common;

/**
 * Set the single environment constant below to choose the package's build environment.
 */
public class EnvironmentConfig {

    //修改此处来设置包的环境; a run picks another with -Dapp.environment=Test

    public final static AppConfig.BuildType environment = AppConfig.BuildType.valueOf(System.getProperty("app.environment", "Release"));
	
}
