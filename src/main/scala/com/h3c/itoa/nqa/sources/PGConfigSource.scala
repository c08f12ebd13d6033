package com.h3c.itoa.nqa.sources

/**
  * PostgreSQL 配置源的连接参数。作业只用 datasource.postgre.df.* 构造它,不再读取,故不连接数据库。
  */
class PGConfigSource(val url: String, val username: String, val password: String) extends Serializable
