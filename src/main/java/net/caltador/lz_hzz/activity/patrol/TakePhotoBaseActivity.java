/*
 * Lets a subclass get a photo from the camera or the gallery and turn it into a size-limited JPEG
 * plus a thumbnail. A subclass sends PICK_IMAGE_DIALOG_FLAG through photohandler with a Bundle
 * "type" of "1" (camera) or "2" (gallery); the result returns in onActivityResult. A worker thread
 * then compresses the image and reports success or failure back through photohandler. On success
 * the handler calls addPhoto; on failure it deletes the reserved files and shows a toast. The
 * three Uri fields, which getpathUri regenerates, are shared state: the worker threads read them
 * when they run, not when they are started.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.FileSizeUtil;
import net.caltador.lz_hzz.utils.LogFileUtil;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

public abstract class TakePhotoBaseActivity extends BaseActivity
{
    /**
     * Message codes a subclass may send through photohandler: the first needs a Bundle with key
     * "type", the second restores the virtual keys and calls closePopWindow.
     */
    protected static final int PICK_IMAGE_DIALOG_FLAG = 10;
    protected static final int CLOSE_POPUPWINDOW = 11;

    /**
     * 12 and 13 are request codes for startActivityForResult; 14 and 15 are handler message codes
     * whose obj carries the Boolean result from a worker thread.
     */
    private static final int SELECT_IMG_FLAG = 12;//调相册
    private static final int TAKE_PHOTO = 13;//调相机拍照
    private static final int SELECT_IMG_FLAG_SAVE= 14;
    private static final int TAKE_PHOTO_SAVE= 15;


    /**
     * All three names share one 6-character random code; for code "a1b2c3" they are
     * _a1b2c3_thumb.jpg, _a1b2c3.jpg (compressed) and a1b2c3.jpg (original), all in the same
     * directory.
     */
    protected Uri photoUri_thumb = null;
    protected Uri photoUri_ = null;
    protected Uri photoUri = null;   //相机拍照或相册拷贝得到的原图路径

    /**
     * Created during field initialisation, so it uses the looper of the thread that constructs the
     * activity; messages posted from the worker threads run there.
     */
    protected Handler photohandler =new MyPhotoHandler(this);
    /**
     * Static, and holds the activity only through a WeakReference, so a queued message does not
     * keep a finished activity reachable.
     */
    private static class MyPhotoHandler  extends Handler{
        private final WeakReference<TakePhotoBaseActivity> mActivity;
        public MyPhotoHandler(TakePhotoBaseActivity mActivity)
        {
            this.mActivity =  new WeakReference<>(mActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the message is dropped.
            if(mActivity.get() == null)
                return;
            switch (msg.what) {
                case CLOSE_POPUPWINDOW:
                    mActivity.get().showVirtualKey();
                    mActivity.get().closePopWindow();         //关闭拍照、取相册等弹出框
                    break;
                case TAKE_PHOTO_SAVE:
                    mActivity.get().do_take_photo_save((Boolean) msg.obj);
                    break;
                case SELECT_IMG_FLAG_SAVE:
                    mActivity.get().do_select_img_flag_save((Boolean) msg.obj);
                    break;
                case PICK_IMAGE_DIALOG_FLAG:
                    // Any option other than "1" or "2", including null, does nothing.
                    Bundle data = msg.getData();
                    String option = data.getString("type");
                    mActivity.get().doPickImageOpt(option);
                    break;
            }
        }
    }
    /**
     * Set only after the save directory is resolved on external storage; while null, getpathUri
     * retries initialisation.
     */
    private String savePath = null;

    protected abstract boolean checkPhotoNum();
    protected abstract void closePopWindow();
    protected abstract void addPhoto();

    /**
     * On failure, every reserved file whose Uri is set is removed, so a half-written original or
     * compressed copy is not left behind.
     */
    private void do_select_img_flag_save(boolean isOK){
        if(isOK){
            addPhoto();
        }else{
            if(photoUri_ !=null)
                deletePhoto(photoUri_);     //删除已占用地址
            if(photoUri !=null)
                deletePhoto(photoUri);     //删除已占用地址
            if(photoUri_thumb !=null)
                deletePhoto(photoUri_thumb);     //删除已占用地址
            ToastUtil.show("选取相册文件失败");
        }
    }
    private void do_take_photo_save(boolean isOK){
        if(isOK){
            addPhoto();
        }else{
            if(photoUri_ !=null)
                deletePhoto(photoUri_);     //删除已占用地址
            if(photoUri !=null)
                deletePhoto(photoUri);     //删除已占用地址
            if(photoUri_thumb !=null)
                deletePhoto(photoUri_thumb);     //删除已占用地址
            ToastUtil.show("拍照失败");
        }
    }

    private void doPickImageOpt(String option){
            if("1".equals(option)){
                doTakePhoto();                //拍照
            }
            else if("2".equals(option)){
                selectPhoto();                //相册选取
            }

    }
    /**
     * getpathUri runs first so photoUri names the file the camera app will write. This is the file
     * copyTakePhoto later compresses.
     */
    private void doTakePhoto(){
        getpathUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(this, "net.caltador.lz_hzz.fileProvider", new File(photoUri.getPath()));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //授予相机访问该文件Uri的权限
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, TAKE_PHOTO);
    }
    private void selectPhoto(){
        selectPhotoByLibrary();
    }
    /** 从相册选择 **/
    private void selectPhotoByLibrary() {
        // No file names are reserved here; getpathUri runs only once the gallery returns a result.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_IMG_FLAG);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_IMG_FLAG:
                if (resultCode == RESULT_OK) {
                    getpathUri();
                    // The picked image's Uri goes to the worker thread, which resolves it to a
                    // file path.
                    Uri photoUri_src = data.getData();
                    copyPhotoSrc(photoUri_src);   //从相册获取图片
                }
                break;
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    copyTakePhoto();          //拷贝拍照照片
                }else{          //拍照失败
                    if(photoUri_ !=null)
                        deletePhoto(photoUri_);     //删除已占用地址
                    if(photoUri !=null)
                        deletePhoto(photoUri);     //删除已占用地址
                    if(photoUri_thumb !=null)
                        deletePhoto(photoUri_thumb);     //删除已占用地址
                    ToastUtil.show( "拍照失败");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The directory is resolved once. Each call then replaces all three Uri fields with fresh
     * names, so the previous names are no longer tracked.
     */
    public Uri getpathUri(){                    //生成三个文件路径：photoUri 为原图，
                                                //photoUri_ 为压缩后的图片，photoUri_thumb为缩略图
        if(savePath==null||savePath.length()==0){
            init_photoUri_savepath();                           //初始化拍照、取相册的保存目录
        }


        // The random code is not checked against existing files.
        String rstr = StringUtils.generateRandom(6);   // 文件名附加6位随机码
        photoUri_ = Uri.withAppendedPath(photoUri_savepath, "_"+rstr+".jpg");
        photoUri_thumb = Uri.withAppendedPath(photoUri_savepath, "_"+rstr+"_thumb"+".jpg");
        photoUri = Uri.withAppendedPath(photoUri_savepath, rstr+".jpg");

        return photoUri;
    }


    private Uri photoUri_savepath;       //保存照片
    /**
     * Photos go under the external storage root in lzhzz/.photo; the leading dot marks the folder
     * as hidden. Without an SD card, both savePath and photoUri_savepath stay null.
     */
    private void init_photoUri_savepath(){        //照片文件父目录路径
            //Environment.getExternalStorageDirectory()              获取SD卡根目录
            if (CommonUtil.hasSDCard()) { // 检查sd卡是否存在
                savePath = Environment.getExternalStorageDirectory().toString();
                File fileDir = new File(savePath + File.separator + "lzhzz/.photo" + File.separator);   //默认保存到隐藏目录
                if (!fileDir.exists()){          //确保照片文件夹存在
                    fileDir.mkdirs();
                }

                if (!fileDir.exists())          //确保照片文件夹存在
                {
                    fileDir.mkdirs();
                }
                photoUri_savepath = Uri.fromFile(fileDir);
            }

    }
    /**
     * The camera has already written the original to photoUri, so this worker only builds the
     * compressed copy and the thumbnail from it. A missing original reports false.
     */
    private void copyTakePhoto(){
        new Thread(new Runnable()        //用子线程处理大文件，防止阻塞UI线程导致ANR
        {//让一个多线程启动起来
            public void run()
            {
                Message msg;
                boolean isOK=false;

                if(photoUri!=null){
                    String dir_path = photoUri.getPath();
                    File photo_file = new File(dir_path);
                    if(photo_file.exists()) {
                        isOK = compressPhotoSrc(photo_file, photoUri_.getPath());
                    }
                }

                msg = new Message();                   //发消息告诉UI线程，已拷贝完成.
                msg.what = TAKE_PHOTO_SAVE;
                msg.obj = isOK;
                photohandler.sendMessage(msg);              //通知主线程，处理线程已结束
            }

        }).start();
    }
    /**
     * Resolves the picked Uri to a file path and copies the original to photoUri. It then
     * compresses from the source file, not the copy, into photoUri_. Any scheme other than file or
     * content leaves the path null and reports failure.
     */
    private void copyPhotoSrc(final Uri photoUri_src){
        new Thread(new Runnable()        //用子线程处理大文件，防止阻塞UI线程导致ANR
        {//让一个多线程启动起来
            public void run()
            {
                Message msg;
                boolean isOK=true;

                String dir_path = null;
                if (photoUri_src.toString().toLowerCase().startsWith("file")) {
                    // 如果是file类型的Uri,直接获取图片对应的文件的绝对路径
                    dir_path = photoUri_src.getPath();
                } else if (photoUri_src.toString().toLowerCase().startsWith("content")) {
                    // 如果是content类型的Uri,路径保存在_data列内
                    Cursor cursor = null;
                    try {
                        // A null cursor, a missing _data column or an empty result throws inside
                        // this try; the catch leaves dir_path null, which ends as failure.
                        cursor = getContentResolver().query(photoUri_src, null, null,
                                null, null);
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        dir_path = cursor.getString(columnIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if(dir_path != null){
                    File photo_file_d = new File(dir_path);
                    if(photo_file_d.exists()) {
                        // Compression runs only if the copy succeeds, so a success result means
                        // all three files were written.
                        if(LogFileUtil.FileCopy(photo_file_d,photoUri.getPath()))
                            isOK = compressPhotoSrc(photo_file_d, photoUri_.getPath());
                        else
                            isOK =false;
                    }else{
                        isOK =false;
                    }
                }else{
                    isOK =false;
                }

                msg = new Message();                   //发消息告诉UI线程，已拷贝完成.
                msg.what = SELECT_IMG_FLAG_SAVE;
                msg.obj = isOK;
                photohandler.sendMessage(msg);              //通知主线程，处理线程已结束
            }

        }).start();
    }


    private void deletePhoto(Uri uri){
        String dir_path = uri.getPath();

        LogFileUtil.delFile(dir_path);
    }
    /**
     * Decodes in two passes: a bounds-only pass to pick a sample size for at most 2000×2000, then
     * a real decode. If decoding fails, decodeFile returns null, compressBitmap throws a
     * NullPointerException, and the catch retries with a 1000×1000 limit. The thumbnail is made
     * only after the main copy succeeds.
     */
    private boolean compressPhotoSrc(File photo_file,String photoUri_des_path ){
        boolean isOK=false;
        if(photo_file.exists()) {
            {
                FileSizeUtil.getFileOrFilesSize(photo_file.getPath(), FileSizeUtil.SIZETYPE_KB);
                Bitmap bitmap=null;
                BitmapFactory.Options options =new BitmapFactory.Options();
                options.inJustDecodeBounds=true;
                // With inJustDecodeBounds set, no pixels are allocated; only options.outWidth and
                // outHeight are filled in.
                bitmap = BitmapFactory.decodeFile(photo_file.getAbsolutePath(), options);
                int sampleSize = calculateInSampleSize(options, 2000,2000);      //宽高不超过2000的采样率
                options.inSampleSize=sampleSize;
                try{
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(photo_file.getAbsolutePath(), options);        //根据以上设定，，压缩图片.
                    isOK = compressBitmap(bitmap, 1024 * 500, photoUri_des_path);   //压缩到500k

                }catch (Exception ex){
                    //前次压缩失败，改用宽高不超过1000的采样率重试
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(photo_file.getAbsolutePath(), options);
                    sampleSize = calculateInSampleSize(options, 1000,1000);
                    options.inSampleSize=sampleSize;
                    try{
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(photo_file.getAbsolutePath(), options);        //根据以上设定，，压缩图片.
                        isOK = compressBitmap(bitmap, 1024 * 500, photoUri_des_path);   //压缩到500k
                    }catch (Exception ex_){
                        ex_.printStackTrace();
                    }
                }finally {
                    try{
                        // compressBitmap already recycles its bitmap in its own finally; the
                        // isRecycled check keeps this from recycling it twice.
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                    }catch (Exception exx){
                        exx.printStackTrace();
                    }
                }
            }

        }
        if(isOK){
            // The thumbnail is decoded from the freshly written compressed file rather than the
            // larger source.
            isOK =compressPhotoThumb(photoUri_des_path);
        }
        return isOK;

    }
    /**
     * Reads the compressed file and writes a thumbnail of at most 300×300, aimed at 20 KB, to
     * photoUri_thumb.
     */
    private boolean compressPhotoThumb(String photoUri_ori_local_dir_path){
        boolean isOK=false;
        File fileNew = new File(photoUri_ori_local_dir_path);
        if(fileNew.exists()) {
            Bitmap bitmap=null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds=true;
            bitmap = BitmapFactory.decodeFile(fileNew.getAbsolutePath(), options);
            int sampleSize = calculateInSampleSize(options, 300,300);      //宽高不超过300的采样率
            options.inSampleSize=sampleSize;
            try{
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(fileNew.getAbsolutePath(), options);        //根据以上设定，，压缩图片.
                isOK = compressBitmap(bitmap, 1024 * 20, photoUri_thumb.getPath());   //压缩到20k

            }catch (Exception ex_){
                ex_.printStackTrace();
            }finally {
                try{
                    if(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }catch (Exception exx){
                    exx.printStackTrace();
                }
            }
        }
        return isOK;
    }
    /**
     * Returns 1 when both sides already fit. Otherwise it tries 2, 4, 6, 8, … until both divided
     * sides fit. For 4000×3000 with a 2000 limit, 2 gives 2000×1500, so 2 is returned. For a
     * 2000×1500 image and a 300 limit, it tries 2, 4 and 6 (333 still exceeds 300) and returns 8
     * (250×187).
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {       // Calculate an even inSampleSize (2, 4, 6, ...) based on the BitmapFactory.Options
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int n=0;
            inSampleSize=1;
            // 按当前采样率计算缩放后的宽高
            int halfHeight = height / inSampleSize;
            int halfWidth = width / inSampleSize;
            // 增大采样率，直到缩放后的宽和高都不超过目标大小
            while (halfHeight > reqHeight || halfWidth > reqWidth) {
                // n counts iterations, so the factors tested are 2, 4, 6 and so on.
                inSampleSize = (2+2*n);
                n++;
                halfHeight = height / inSampleSize;
                halfWidth = width / inSampleSize;
            }
        }
        return inSampleSize;
    }
    /**
     * Only measures sizes in memory while choosing a quality, then re-encodes once to the file.
     * Example with a 500 KB limit: 90 gives 700 KB and 50 gives 400 KB, so it tries 80, 70 and 60
     * and keeps the first one under 500 KB. If 50 is still too big, it tries 40 down to 0. The
     * bitmap is recycled before returning, whether or not the write succeeds.
     */
    private boolean compressBitmap(Bitmap image,long  maxBytes,String interUri) throws Exception {
            int quality= 90;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null image throws here, before the try, and the exception reaches the caller.
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        if (baos.toByteArray().length > maxBytes) {
            baos.reset();
            quality= 50;
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);

            if (baos.toByteArray().length > maxBytes) {
                for(;quality>0;) {
                    baos.reset();
                    quality=quality-10;
                    image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    if (baos.toByteArray().length < maxBytes) {
                        break;
                    }
                }
            }else{
                quality= 90;
                // Because 50 has already fitted, this loop normally stops by quality 50. It
                // reaches 40 only if the size at 50 equals maxBytes exactly, since the checks use
                // a strict less-than.
                for(;quality>=50;){
                    baos.reset();
                    quality=quality-10;
                    image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    if (baos.toByteArray().length < maxBytes) {
                        break;
                    }
                }
            }
            //未能压缩到目标大小时以质量100保存
            if (baos.toByteArray().length >= maxBytes) {
                quality= 100;
            }
        }
        baos.close();
        boolean isOK = false;
        BufferedOutputStream out=null;
            try{
                //interUri //经过压缩后的图片文件路径，
                    out = new BufferedOutputStream(new FileOutputStream(interUri));
                    // The file is written at the quality chosen above, not at the last value
                    // measured in memory.
                    image.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    out.flush();
                    out.close();

                    isOK = true;

            }catch (Exception exx){
                    exx.printStackTrace();
                }finally {
                    try{
                        if(out != null) out.close();
                        if(image != null && !image.isRecycled()){
                            image.recycle();
                        }
                    }catch (Exception exx){
                        exx.printStackTrace();
                    }
            }
            return isOK;
    }

    @Override
    public void onDestroy(){
        // Drops any messages still queued, so no result handler runs on this instance after it is
        // destroyed.
        photohandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
