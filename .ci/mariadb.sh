#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB, then creates the master database, its user and
# schema as the shipped settings name them (SQLUtil.properties, dao-beans.xml).
set -e
if ! command -v mariadbd > /dev/null && ! command -v mysqld > /dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server > /dev/null
fi
if ! mysqladmin ping > /dev/null 2>&1; then
  service mariadb start || service mysql start
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS master;
CREATE USER IF NOT EXISTS 'evdalor'@'localhost' IDENTIFIED BY 'evdalor';
GRANT ALL ON master.* TO 'evdalor'@'localhost';
SQL
mysql -uroot master < "$(dirname "$0")/../src/main/resources/master-schema.sql"
