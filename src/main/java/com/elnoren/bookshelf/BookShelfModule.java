/*
 * Guice module that binds the bookshelf's DAO, repository and service interfaces to their
 * implementations and supplies shared instances. The named "cloudSearchHistory" list and the
 * MemoryCache are each created once, when the module is configured, so every injection point
 * shares them. "homeFolder" is bound to the value AppDirs.homeDir holds at configuration time.
 */
package com.elnoren.bookshelf;

import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.dao.SqliteBookDao;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import lib.core.MemoryCache;
import lib.core.dao.BookDao;
import lib.core.dao.ClassifyDao2;
import lib.core.dao.ShelfDao;
import lib.core.dao.ShelfRepository;
import app.common.AppDirs;
import lib.core.shelf.BookService;
import lib.core.shelf.ShelfManager;
import lib.core.shelf.impl.ShelfDaoImpl;
import lib.core.shelf.impl.ShelfRepositoryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookShelfModule extends AbstractModule {

	@Override
	public void configure() {
		// Untargeted bindings let Guice construct these concrete classes itself.
		bind(BookService.class);
		bind(ShelfManager.class);
		bind(ClassifyDao2.class).to(ClassifyDao.class);
		bind(ShelfRepository.class).to(ShelfRepositoryImpl.class);
		bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList<>());
		bind(ShelfDao.class).to(ShelfDaoImpl.class);
		bind(BookDao.class).to(SqliteBookDao.class);
		bind(File.class).annotatedWith(Names.named("homeFolder")).toInstance(AppDirs.homeDir);
		// A single cache of this size is shared by everything that injects MemoryCache.
		bind(MemoryCache.class).toInstance(new MemoryCache(50));
	}
}
