/*
 * A single access point over four DAOs for profile tags, music, books and movies. Each type gets
 * save, list-all, exists-by-name and delete methods, plus clearAll across all four. The delete
 * methods pass the entity to the DAO's update call, not to a delete call.
 */
package com.obvanor.hi7.hi7client.bottle;

import com.obvanor.hi7.hi7client.activity.information.book.entity.BookEntity;
import com.obvanor.hi7.hi7client.activity.information.movie.MovieEntity;
import com.obvanor.hi7.hi7client.activity.information.music.MusicEntity;
import com.obvanor.hi7.hi7client.activity.information.mytag.MyTagEntity;
import com.obvanor.hi7.hi7client.database.BookDao;
import com.obvanor.hi7.hi7client.database.MovieDao;
import com.obvanor.hi7.hi7client.database.MusicDao;
import com.obvanor.hi7.hi7client.database.MyTagDao;

import java.util.List;

public class InformationCache {

    private static InformationCache instance;

    private MyTagDao myTagDao;
    private MovieDao movieDao;
    private BookDao bookDao;
    private MusicDao musicDao;

    /**
     * Lazy creation uses double-checked locking on ContactSyncManager's class object. The
     * constructor is public, so other instances can still be created outside this method.
     */
    public static InformationCache getInstance() {
        if(instance == null) {
            synchronized (ContactSyncManager.class) {
                if(instance == null) {
                    instance = new InformationCache();
                }
            }
        }
        return instance;
    }

    public InformationCache() {
        myTagDao = new MyTagDao();
        musicDao = new MusicDao();
        movieDao = new MovieDao();
        bookDao = new BookDao();
    }


    public void saveTag(MyTagEntity entity) {
        myTagDao.saveMyTag(entity);
    }

    public void saveMovie(MovieEntity entity) {
        movieDao.saveMovie(entity);
    }

    public void saveMusic(MusicEntity entity) {
        musicDao.saveMusic(entity);
    }

    public void saveBook(BookEntity entity){
        bookDao.saveBook(entity);
    }


    public List<MyTagEntity> getTags(){
      return  myTagDao.findAllMyTags();
    }

    public List<MusicEntity> getMusic(){
        return musicDao.findAllMusic();
    }

    public List<BookEntity> getBooks(){
        return bookDao.findAllBooks();
    }

    public List<MovieEntity> getMovies(){
        return movieDao.findAllMovies();
    }


    /**
     * Like the other delete methods, this only updates the stored record with the entity's current
     * fields.
     */
    public void deleteTag(MyTagEntity tag){
         myTagDao.updateMyTag(tag);
    }

    public void deleteMusic(MusicEntity music) {
        musicDao.updateMusic(music);
    }

    public void deleteMovie(MovieEntity movie){
        movieDao.updateMovie(movie);
    }

    public void deleteBook(BookEntity book) {
        bookDao.updateBook(book);
    }

    /**
     * Presence is checked by name only.
     */
    public boolean hasTag(String name){
        return myTagDao.myTagExists(name);
    }
    public boolean hasMusic(String name){
        return musicDao.musicExists(name);
    }
    public boolean hasBook(String name) {
        return bookDao.bookExists(name);
    }
    public boolean hasMovie(String name) {
        return movieDao.movieExists(name);
    }


    /**
     * Empties all four tables in turn.
     */
    public void clearAll()
    {
        myTagDao.clearMyTags();
        movieDao.clearMovies();
        bookDao.clearBooks();
        musicDao.clearMusic();
    }

}
